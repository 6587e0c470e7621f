/*
 * Gathers block numbers for configuration fields. Channel 1 settings run from 32 to 48
 * (0x20-0x30), with the separate CHN1 entry at 0x05, and the channel 2 counterparts follow
 * straight after, from 0x31 to 0x3C.
 */
package pl.com.fenvovex.clockprogramer.shared.converter.utils

interface ConfigurationBlockAddress {
    companion object {
        const val COUNTRY_CODE = 32
        const val TOWN_CODE = 33
        const val ON_MODE = 34
        const val ON_MODE_UNIT = 35
        const val ON_VALUE = 36
        const val OFF_MODE = 37
        const val OFF_MODE_UNIT = 38
        const val OFF_VALUE = 39
        const val LONG_DEG = 40
        const val LONG_MINUTE = 41
        /**
         * UTC is 44, one past LAT_MIN, even though it is declared before the latitude fields.
         */
        const val UTC = 44
        const val LAT_DEG = 42
        const val LAT_MIN = 43
        const val P1_ON = 0x2D
        const val P1_OFF = 0x2E
        const val P2_ON = 0x2F
        const val P2_OFF = 0x30
        const val CHN1 = 0x05
        const val CHN2 = 0x31
        const val CHN2_ON_Mode = 0x32
        const val CHN2_ON_Unit = 0x33
        const val CHN2_ON_Value = 0x34
        const val CHN2_OFF_Mode = 0x35
        const val CHN2_OFF_Unit = 0x36
        const val CHN2_OFF_Value = 0x37
        const val CHN2_P1_ON = 0x38
        const val CHN2_P1_OFF = 0x39
        const val CHN2_P2_ON = 0x3A
        const val CHN2_P2_OFF = 0x3B
        const val CHN2_AUTO = 0x3C
    }


}
