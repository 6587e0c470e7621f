/*
 * Application-wide constants: timeouts, screen levels, date and time format patterns, and
 * time-correction thresholds, all as static finals.
 */
package pl.com.fenvovex.clockprogramer.utils;

/**
 * Common globals variables for application
 * 
 */
public class AppSettings {

	private static final int SECOND = 1000;

	public static final int SPLASH_TIMEOUT = 2000;
	public static final int LIMITATION_OF_WORK_TIME = 99999;
	public static final int SCREEN_ACTIVE = 100;
	public static final int SCREEN_INACTIVE = 50;
	public static final String DATE_FORMAT = "yyyy-MM-dd";
	/**
	 * In SimpleDateFormat, kk is the 1–24 hour field, so midnight prints as 24 rather than 00.
	 */
	public static final String TIME_FORMAT = "kk:mm:ss";
	public static final String DATE_TIME_FORMAT = "yyyy.MM.dd-kk.mm.ss";
	public static final int CORRECT_TIME_DIFF = 300;
	public static final int CORRECT_TIME_DIFF_TURN_ON = 240;

}
