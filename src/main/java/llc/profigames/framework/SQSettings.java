/*
 * Static helpers that store strings and longs in this app's private SharedPreferences file, named
 * after the package plus "Settings". The file is reached through the live SQActivity, so one must
 * exist. An empty key reads as "" or 0 and writes nothing, and each write commits synchronously
 * before returning.
 */
package llc.profigames.framework;

import android.content.Context;
import android.content.SharedPreferences;

public class SQSettings {

	public static String getSetting(String key) {
		if (key.length() == 0)
			return "";
		SharedPreferences prefs = getPreferences();
		return prefs.getString(key, "");
	}

	public static void putSetting(String key, String value) {
		if (key.length() == 0)
			return;
		SharedPreferences prefs = getPreferences();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static long getLong(String key) {
		if (key.length() == 0)
			return 0L;
		SharedPreferences prefs = getPreferences();
		return prefs.getLong(key, 0L);
	}

	public static void putLong(String key, long value) {
		if (key.length() == 0)
			return;
		SharedPreferences prefs = getPreferences();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	private static SharedPreferences getPreferences() {
		SQActivity activity = SQActivity.getInstance();
		return activity.getSharedPreferences(activity.getPackageName()
				+ "Settings", Context.MODE_PRIVATE);
	}
}
