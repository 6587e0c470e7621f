/*
 * Collects block numbers and counts for another layout. The single settings use 4-5, 16-20 and
 * 32-47, while PIN, PERIOD, HOLIDAY and PROGRAMS start 32 blocks apart, at 32, 64, 96 and 128.
 */
package pl.com.fenvovex.clockprogramer.shared.converter.utils

interface ConfigurationBlockAddress528 {
    companion object {
        const val BATTERY = 4
        const val STATE = 5
        const val MONTHS = 20
        const val REMAINING_TIME = 19
        const val USER = 18
        const val TODAY = 16
        const val ALL = 17
        const val MAX_DATE_RANGE = 7
        const val MAX_PROGRAMS = 256
        const val MAX_DAY_FREE = 32
        const val COUNTRY_OR_USER = 34
        const val CITY = 36
        const val MODE = 33
        const val TIME_CALIBRATION = 42
        const val TIME_DST = 43
        const val LONG_DEG = 37
        const val LONG_MINUTE = 38
        const val LAT_DEG = 39
        const val LAT_MIN = 40
        const val UTC = 41
        const val SCREEN_INACTIVE = 44
        const val SCREEN_ACTIVE =45
        const val WORK_TIME_LIMIT =47
        const val CONTRAST = 46
        const val COUNTRY = 35
        const val PIN = 32
        const val PERIOD = 64
        const val HOLIDAY = 96
        const val PROGRAMS = 128
    }

}
