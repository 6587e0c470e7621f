/*
 * Checks Android runtime permissions for storage and coarse location and asks the user for any
 * that are missing. The check methods return true when access is already held, and false after
 * sending a request, whose answer arrives later in the activity's result callback. Static flags
 * stop a second request while one is pending. The caller must call the matching Finish method from
 * that callback, or later checks keep returning false. getStoragePermission only reads the current
 * state and never asks.
 */
package pl.melraro.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    private static final String TAG = PermissionUtils.class.getSimpleName();

    /**
     * Request codes passed to requestPermissions; the activity's result callback receives them
     * back to tell the storage answer from the location answer.
     */
    public static final int PERMISSION_REQUEST_STORAGE = 0x1;
    public static final int PERMISSION_REQUEST_LOCATION = 0x2;

    /**
     * Each flag is true from the moment a request is sent until its Finish method is called, and
     * is shared by every caller in the process.
     */
    private static boolean mPermissionStorageProcessing;
    private static boolean mPermissionLocationProcessing;

    /**
     * Uses checkSelfPermission and requestPermissions, which exist only from API 23; below it the
     * permissions were granted at install, so it returns true. Returns true when nothing is
     * missing, which includes an empty array. Returns false once a request has been sent; the
     * answer arrives later in the activity's result callback under the given request code.
     */
    private static boolean checkAndGetPermissionGranted(Activity context, String[] permissions, int requestCode) {
        Log.d(TAG, "checkAndGetPermissionGranted()");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        Log.d(TAG, "checkAndGetPermissionGranted(), api value >= M");

        List<String> list = new ArrayList<String>();

        // Only permissions not yet granted are collected, so the dialog asks just for those; if
        // both storage permissions are granted the list stays empty and the method returns true.
        for (String permssion : permissions) {
            int hasPermission = context.checkSelfPermission(permssion);
            boolean permissionShow = hasPermission != PackageManager.PERMISSION_GRANTED;

            if (permissionShow) {
                list.add(permssion);
            }
        }

        if (list.size() > 0) {
            Log.d(TAG, "checkAndGetPermissionGranted(), show dialog for check grant permission");

            String[] permiss = new String[list.size()];
            list.toArray(permiss);
            showDialogToGetAccessPermission(context, permiss, requestCode);
            return false;
        } else {
            return true;
        }
    }

    private static void showDialogToGetAccessPermission(Activity context, String[] permiss, int requestCode) {
        context.requestPermissions(permiss, requestCode);
    }

    public static boolean checkAndGetStoragePermission(Activity context) {
        Log.d(TAG, "checkAndGetStoragePermission()");
        // From API 29 on, this returns true without checking or requesting anything.
        if (Build.VERSION.SDK_INT >= 29) {
            return true;
        }

        // While a storage request is pending, return false at once instead of stacking another
        // dialog.
        if (mPermissionStorageProcessing) return false;
        String[] permValue = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        if (!checkAndGetPermissionGranted(context, permValue, PERMISSION_REQUEST_STORAGE)) {
            // The flag is set only when a request was actually sent, not when everything was
            // already granted.
            mPermissionStorageProcessing = true;
            return false;
        }
        return true;
    }

    public static boolean checkAndGetLocationPermission(Activity context) {
        Log.d(TAG, "checkAndGetLocationAndStoragePermission(), processing: " + mPermissionLocationProcessing);

        // Same pending guard as for storage: repeated calls before the answer return false without
        // asking again.
        if (mPermissionLocationProcessing) return false;
        String[] permValue = new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION
        };

        boolean res = checkAndGetPermissionGranted(context, permValue, PERMISSION_REQUEST_LOCATION);
        Log.d(TAG, "checkAndGetLocationAndStoragePermission(), result: " + res);

        if (!res) {
            mPermissionLocationProcessing = true;
            return false;
        }
        return true;
    }

    /**
     * On API 30 and later the answer is whether the app holds all-files access. Below that, &&
     * binds tighter than ||, so the result is true below API 23, or when both read and write are
     * granted.
     */
    public static boolean getStoragePermission(Activity context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager();
        }
        else return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Call this from the result callback for PERMISSION_REQUEST_STORAGE so that
     * checkAndGetStoragePermission can check and ask again.
     */
    public static void setPermissionStorageProcessingFinish() {
        mPermissionStorageProcessing = false;
    }

    public static void setPermissionLocationProcessingFinish() {
        mPermissionLocationProcessing = false;
    }

}
