/*
 * Lists block numbers for a layout built from per-channel runs. Each sunrise, sunset, break and
 * break-duration field spans seven blocks, with channel 1 first, filling 18 to 73.
 */
package pl.com.fenvovex.clockprogramer.shared.converter.utils

interface ConfigurationBlockAddress527 {
    companion object {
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
        const val MODE = 74
        /**
         * The exception fields span EXCEPTION_COUNT (10) blocks each: the lists start at 76 and 86
         * for the two channels, the starts at 116 and 126, and the durations at 136 and 146.
         */
        const val EXCEPTION_CH1 = 76
        const val EXCEPTION_COUNT = 10
        const val EXCEPTION_CH1_START = 116
        const val EXCEPTION_CH1_DURATION = 136
        const val EXCEPTION_CH2 = 86
        const val EXCEPTION_CH2_START = 126
        const val EXCEPTION_CH2_DURATION = 146
        /**
         * Weekly entries take 100 blocks per channel: 156-255 for channel 1 and 256-355 for
         * channel 2.
         */
        const val WEEKLY_CH1 = 156
        const val WEEKLY_CH2 = 256
        const val WEEKLY_COUNT_PER_CHANNEL = 100
    }
}
