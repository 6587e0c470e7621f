/*
 * Integer constants, implicitly public static final as interface fields, for the 528 configuration
 * layout; values are not unique, as MAX_DAY_FREE and PIN are both 32, so a number alone does not
 * tell which name it came from.
 */
package pl.com.fenvovex.clockprogramer.converter.utils;

public interface ConfigurationBlockAddress528 {
    int BATTERY = 4;
    int STATE = 5;
    int TODAY = 16;
    int ALL = 17;
    int USER = 18;
    int REMAINING_TIME = 19;
    int MONTHS = 20;
    int MAX_DATE_RANGE = 7;
    int MAX_DAY_FREE = 32;
    int PIN = 32;
    int MODE = 33;
    int COUNTRY_OR_USER = 34;
    int COUNTRY = 35;
    int CITY = 36;
    int LONG_DEG = 37;
    int LONG_MIN = 38;
    int LAT_DEG = 39;
    int LAT_MIN = 40;
    int UTC = 41;
    int TIME_CALIBRATION = 42;
    int TIME_DST = 43;
    int SCREEN_INACTIVE = 44;
    int SCREEN_ACTIVE = 45;
    int CONTRAST = 46;
    int WORK_TIME_LIMIT = 47;
    int PERIOD = 64;
    int HOLIDAY = 96;
    int PROGRAMS = 128;
    int MAX_PROGRAMS = 256;
}
