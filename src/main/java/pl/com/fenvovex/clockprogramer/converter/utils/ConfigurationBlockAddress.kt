/*
 * Names the block addresses of the channel 1 and channel 2 settings. The CHN2 group runs 49-60,
 * the remaining settings fill 32-48, and CHN1 sits apart at 5. Most names mirror a decode method
 * of ModelToBinaryDecoder.
 */
package pl.com.fenvovex.clockprogramer.converter.utils

interface ConfigurationBlockAddress {
    companion object {
        const val CHN1 = 5
        const val CHN2 = 49
        const val CHN2_OFF_Mode = 53
        const val CHN2_OFF_Unit = 54
        const val CHN2_OFF_Value = 55
        const val CHN2_ON_Mode = 50
        const val CHN2_ON_Unit = 51
        const val CHN2_ON_Value = 52
        const val CHN2_P1_OFF = 57
        const val CHN2_P1_ON = 56
        const val CHN2_P2_OFF = 59
        const val CHN2_P2_ON = 58
        const val OFF_MODE = 37
        const val OFF_MODE_UNIT = 38
        const val OFF_VALUE = 39
        const val ON_MODE = 34
        const val ON_MODE_UNIT = 35
        const val ON_VALUE = 36
        const val P1_OFF = 46
        const val P1_ON = 45
        const val P2_OFF = 48
        const val P2_ON = 47
        const val COUNTRY_CODE = 32
        const val TOWN_CODE = 33
        const val CHN2_AUTO = 60
        const val LAT_DEG = 42
        const val LAT_MIN = 43
        const val LONG_DEG = 40
        const val LONG_MIN = 41
        const val UTC = 44
    }
}
