/*
 * Names the block addresses of the 527 layout. Sunrise, sunset, break and break-duration starts
 * lie 7 apart from 18 to 67, ending at MODE 74. The four exception start and duration groups lie
 * 10 apart from 116 up to WEEKLY_CH1 at 156. WEEKLY_COUNT_PER_CHANNEL (100) blocks per channel put
 * channel 1 at 156-255, just before WEEKLY_CH2.
 */
package pl.com.fenvovex.clockprogramer.converter.utils

interface ConfigurationBlockAddress527 {
    companion object {
        const val EXCEPTION_COUNT = 10
        const val COUNTRY_CITY = 11
        const val CONTRAST = 12
        const val TIME_CALIBRATION = 13
        const val STATE = 14
        const val LAT = 15
        const val LON = 16
        const val UTC = 17
        const val SUNRISE_CH1_START = 18
        const val SUNRISE_CH2_START = 25
        const val SUNSET_CH1_START = 32
        const val SUNSET_CH2_START = 39
        const val BREAK_CH1_START = 46
        const val BREAK_CH2_START = 53
        const val BREAK_DURATION_CH1_START = 60
        const val BREAK_DURATION_CH2_START = 67
        const val EXCEPTION_CH1 = 76
        const val EXCEPTION_CH2 = 86
        const val MODE = 74
        const val EXCEPTION_CH1_START = 116
        const val EXCEPTION_CH2_START = 126
        const val EXCEPTION_CH1_DURATION = 136
        const val EXCEPTION_CH2_DURATION = 146
        const val WEEKLY_CH1 = 156
        const val WEEKLY_CH2 = 256
        const val WEEKLY_COUNT_PER_CHANNEL = 100
    }
}
