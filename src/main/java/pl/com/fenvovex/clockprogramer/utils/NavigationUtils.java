/*
 * Builds intents for the app's screens, puts any extras under the EXTRA_ keys, and starts them.
 * Every start goes through two private wrappers that catch any exception, so a failed start leaves
 * the user on the current screen. The file list is started for a result with
 * FILE_LIST_REQUEST_CODE, so the calling activity's onActivityResult has to match that code.
 */
package pl.com.fenvovex.clockprogramer.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import pl.com.fenvovex.clockprogramer.FileListActivity;
import pl.com.fenvovex.clockprogramer.LocationActivity;
import pl.com.fenvovex.clockprogramer.MainActivity;
import pl.com.fenvovex.clockprogramer.PczAstronomyActivity;
import pl.com.fenvovex.clockprogramer.ShowData527Activity;
import pl.com.fenvovex.clockprogramer.ShowData528Activity;
import pl.com.fenvovex.clockprogramer.ShowDataActivity;

public class NavigationUtils {

	private static final String TAG = NavigationUtils.class.getSimpleName();

	public static final String EXTRA_FILE_TYP = "extra_file_type";
	public static final String EXTRA_FILE_PATH = "extra_file_path";
	public static final String EXTRA_DEVICE_NAME = "extra_device_name";
	public static final String EXTRA_LOCATION_IS_LIST = "EXTRA_LOCATION_IS_LIST";

	public final static int FILE_CONF = 1;
	public final static int FILE_BACKUP = 2;


    public static final int FILE_LIST_REQUEST_CODE = 1234;

    /**
     * Any exception from the start is caught and dropped, so callers get no signal that nothing
     * opened.
     */
    private static void startActivity(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * context must be an Activity; any other context makes the cast throw, the exception is
     * caught, and no screen starts.
     */
    private static void startActivityForResult(Context context, Intent intent, int requestCode) {
        try {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } catch (Exception ignored) {
        }
    }

	public static void goToMainViewActivity(Context context, String path) {
		Intent intent = new Intent(context, MainActivity.class);
		// Together these flags finish any activities above an existing MainActivity and deliver
		// this intent to it through onNewIntent, without creating a second instance.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// With a null path the extra is left out entirely, so the receiver finds the key absent
		// rather than null.
		if (path != null) {
			intent.putExtra(EXTRA_FILE_PATH, path);
		}

        startActivity(context, intent);
	}

	public static void goToFileListActivity(Context context, String filterKey,
                                            int filterType) {

		Intent intent = new Intent(context, FileListActivity.class);
		// The device-name filter is optional, but the file type is always put.
		if (filterKey != null) {
			intent.putExtra(EXTRA_DEVICE_NAME, filterKey);
		}
		intent.putExtra(EXTRA_FILE_TYP, filterType);

        startActivityForResult(context, intent, FILE_LIST_REQUEST_CODE);
    }

    public static void goToShowDataActivity(Context context) {
        startActivity(context, new Intent(context, ShowDataActivity.class));
    }

    public static void goToShowData527Activity(Context context) {
        startActivity(context, new Intent(context, ShowData527Activity.class));
    }
    public static void goToShowData528Activity(Context context) {
        startActivity(context, new Intent(context, ShowData528Activity.class));
    }

    public static void goToShowAstronomyDataActivity(Context context) {
        Log.d(TAG, "goToShowAstronomyDataActivity()");
        startActivity(context, new Intent(context, PczAstronomyActivity.class));
    }

    public static void goToLocationActivity(Context context, boolean isHasList) {
        Intent intent = new Intent(context, LocationActivity.class);
        // The boolean travels under EXTRA_LOCATION_IS_LIST for LocationActivity to read.
        intent.putExtra(EXTRA_LOCATION_IS_LIST, isHasList);
        startActivity(context, intent);
    }

}
