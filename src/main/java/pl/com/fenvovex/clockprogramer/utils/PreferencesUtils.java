package pl.com.fenvovex.clockprogramer.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map;

public class PreferencesUtils {

	private static SharedPreferences preferences;
	private static SharedPreferences.Editor preferencesEditor;
	private static String PREFS_DEVICE = "prefs_device_";

	/**
	 * Preferences and one shared editor are cached statically on first use, so the first context
	 * passed decides them for every later call.
	 */
	private static void init(Context context) {
		if (preferences == null) {
			preferences = PreferenceManager.getDefaultSharedPreferences(context);
		}
		if (preferencesEditor == null) {
			preferencesEditor = preferences.edit();
		}
	}

	private static boolean putString(Context context, String key, String value) {
		init(context);
		preferencesEditor.putString(key, value);
		// commit writes synchronously and returns whether the write succeeded.
		return preferencesEditor.commit();
	}

	public static boolean remove(Context context, String key) {
		init(context);
		preferencesEditor.remove(key);
		return preferencesEditor.commit();
	}

	private static String getString(Context context, String key,
			String defaultValue) {
		init(context);
		return preferences.getString(key, defaultValue);
	}

	public static Map<String, ?> getAll(Context context) {
		init(context);
		return preferences.getAll();
	}

	public static boolean addDevice(Context context, String name, String id) {

		boolean isSaveSuccess = false;

		// With no alias stored, the lookup returns the id itself, so a match means "not saved yet"
		// and the name is stored. A new name other than the id replaces the stored alias; the id
		// itself (as a read registers it) keeps an existing alias and true is returned.
		if (getDeviceAlias(context, id).equalsIgnoreCase(id) || !name.equalsIgnoreCase(id)) {
			isSaveSuccess = putString(context, PREFS_DEVICE + id, name);
		} else {
			isSaveSuccess = true;
		}

		return isSaveSuccess;
	}

	public static String getDeviceAlias(Context context, String id) {
		// The key is "prefs_device_" plus the id; the id itself is the fallback.
		return getString(context, PREFS_DEVICE + id, id);
	}
}
