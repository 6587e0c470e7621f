/*
 * Small UI helpers: toasts, screen size in pixels, hiding the soft keyboard, converting pixels to
 * sp, and hiding a DatePicker's year field through reflection.
 */
package pl.com.fenvovex.clockprogramer.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.Toast;

import java.lang.reflect.Field;

import pl.com.fenvovex.clockprogramer.R;

public class UiUtils {

	public static void showNoImplementedMsg(Context context) {
		Toast.makeText(context, R.string.not_implemented, Toast.LENGTH_LONG)
				.show();
	}

	public static void showToast(Context context, String msg) {
		showToast(context, msg, Toast.LENGTH_LONG);
	}

	public static void showToastShort(Context context, String msg) {
		showToast(context, msg, Toast.LENGTH_SHORT);
	}

	/**
	 * msg is a string resource id, resolved before showing; a long toast is used.
	 */
	public static void showToast(Context context, int msg) {
		showToast(context, context.getString(msg), Toast.LENGTH_LONG);
	}

	private static void showToast(Context context, String msg, int lenght) {
		Toast.makeText(context, msg, lenght).show();
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static boolean isNewApi() {
		return true;
	}

	public static void forceKeyboardCloseOnFocusedItem(Context context) {
		try {
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Activity.INPUT_METHOD_SERVICE);
			// Needs an Activity context with a focused view. Otherwise the cast or getCurrentFocus
			// leads to an exception, which is caught, and nothing happens.
			imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		} catch (Exception e) {
		}
	}

	public static float pixelsToSp(Context context, Float px) {
		float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		// For example, 48 px at a scaledDensity of 3.0 gives 16 sp.
		return px / scaledDensity;
	}

	public static void hideChooseYearPicker(DatePicker datePicker) {
		try {
			// getDeclaredFields sees only fields declared on the runtime class itself, not on its
			// superclasses. If no field has either name, the picker is left unchanged.
			Field f[] = datePicker.getClass().getDeclaredFields();
			for (Field field : f) {
				if (field.getName().equals("mYearPicker")
						|| (field.getName().equals("mYearSpinner"))) {
					field.setAccessible(true);
					Object yearPicker = field.get(datePicker);
					((View) yearPicker).setVisibility(View.GONE);
				}
			}
		} catch (SecurityException e) {
			// Reflection failures are only logged, so the year field stays visible.
			Log.d("UiUtils", e.getMessage());
		} catch (IllegalArgumentException e) {
			Log.d("UiUtils", e.getMessage());
		} catch (IllegalAccessException e) {
			Log.d("UiUtils", e.getMessage());
		}
	}
}
