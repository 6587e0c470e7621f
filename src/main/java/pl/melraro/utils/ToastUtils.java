/*
 * Shows toasts from any thread by handing the work to the activity's UI thread.
 */
package pl.melraro.utils;

import android.app.Activity;
import android.widget.Toast;

public final class ToastUtils {
    public static final String TAG = "ToastUtils";

    private ToastUtils() {
    }

    public static void showLongToast(final Activity activity, final String s) {
        showToast(activity, s, Toast.LENGTH_LONG);
    }

    public static void showShortToast(final Activity activity, final String s) {
        showToast(activity, s, Toast.LENGTH_SHORT);
    }

    public static void showToast(final Activity activity, final String text, final int length) {
        // If the caller is already on the UI thread this runs at once; otherwise it is posted to
        // that thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, text, length).show();
            }
        });
    }
}
