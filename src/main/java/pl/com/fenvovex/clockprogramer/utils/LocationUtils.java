package pl.com.fenvovex.clockprogramer.utils;

import android.location.Location;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

public class LocationUtils {

	private static final String TAG = LocationUtils.class.getSimpleName();

	/**
	 * Convert a coordinate into whole degrees and minutes.
	 * 
	 * @param value
	 *            coordinate in degrees
	 * @return formatted location in degree format (int number of degree and
	 *         minute)
	 */
	public static int[] getFormattedLocationInDegree(double value) {
		String[] formatted = Location.convert(value, Location.FORMAT_MINUTES)
				.split(":");
		int degree = Integer.parseInt(formatted[0]);
		int minute = (int) Double.parseDouble(formatted[1].replace(',', '.'));
		// The minute part takes the sign of the value, as "-0" parses to a degree of 0.
		if (value < 0) {
			minute *= -1;
		}

		return new int[] { degree, minute };
	}

	/**
	 * Convert degrees and minutes to a {@link LatLng} object using
	 * {@link Location#convert(String)}; minutes are capped at 59.
	 * 
	 * @return return {@link LatLng} return as latitude and longitude (in
	 *         degrees)
	 */
	public static LatLng getFormattedLatLng(int lat_deegre, int lat_minute,
			int lon_deegre, int lon_minute) {

		// longitude
		Log.d(TAG, "getFormattedLatLng(), lon " + lon_deegre + " min " + lon_minute);
		// Minutes are capped at 59 and made non-negative; with 0 degrees the sign comes from the
		// minutes. (21, 75) becomes "21:59", about 21.983, and (0, -7) "-0:7".
		double longitude = Location.convert((lon_deegre == 0 && lon_minute < 0 ? "-" : "") + lon_deegre + ":" + Math.abs(lon_minute > 59 ? 59 : lon_minute));

		// latitude
		Log.d(TAG, "getFormattedLatLng(), lat " + lat_deegre + " min " + lat_minute);
		double latitude = Location.convert((lat_deegre == 0 && lat_minute < 0 ? "-" : "") + lat_deegre + ":" + Math.abs(lat_minute > 59 ? 59 : lat_minute));

		// LatLng takes latitude first.
		return new LatLng(latitude, longitude);
	}
}
