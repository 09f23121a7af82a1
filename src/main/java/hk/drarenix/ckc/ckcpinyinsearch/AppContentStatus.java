package hk.drarenix.ckc.ckcpinyinsearch;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All flags and strings share one private preferences file, so a boolean title and a string title
 * must not coincide.
 */
public class AppContentStatus {
	private final static String SharedPreferencesName = "appcontent";

	/**
	 * Save contents status to sharedpreference
	 * @param setting_title (String) the string of setting variable, ex: is_Contributor
	 * @param setting_status (Boolean) the boolean value of setting variable
	 */
	static void setContentSetting(final Context context, final String setting_title, final Boolean setting_status){
		final SharedPreferences prefs = context.getSharedPreferences(SharedPreferencesName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// setting_status must be non-null; unboxing a null Boolean for putBoolean throws
		// NullPointerException.
		editor.putBoolean(setting_title, setting_status);
		// apply writes to disk in the background, but an immediate read already sees the new
		// value.
		editor.apply();
	}

	/**
	 * Browse contents status from sharedpreference
	 * @param setting_title (String) the string of setting variable, ex: is_Contributor
	 * @return (Boolean) the boolean value of setting variable
	 */
	static Boolean getContentSetting(final Context context, final String setting_title){
		final SharedPreferences prefs = context.getSharedPreferences(SharedPreferencesName, Context.MODE_PRIVATE);
		// Flags never saved read as true.
		return prefs.getBoolean(setting_title, true);
	}

	/**
	 * Save contents status to sharedpreference
	 * @param setting_title (String) the string of setting variable, ex: auth_text
	 * @param setting_locale (String) the string of selected locale variable, ex: tc
	 */
	static void setLocaleValue(final Context context, final String setting_title, final String setting_locale){
		final SharedPreferences prefs = context.getSharedPreferences(SharedPreferencesName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(setting_title, setting_locale);
		editor.apply();
	}

	/**
	 * Browse contents status from sharedpreference
	 * @param setting_title (String) the string of setting variable, ex: auth_text
	 * @param default_value (String) the string which return if not saved in the sharedpreference yet, ex: normal
	 * @return (String) the string of selected locale variable, ex: tc
	 */
	static String getLocaleValue(final Context context, final String setting_title, final String default_value){
		final SharedPreferences prefs = context.getSharedPreferences(SharedPreferencesName, Context.MODE_PRIVATE);
		// If setting_title holds a boolean stored by setContentSetting, this throws
		// ClassCastException.
		return prefs.getString(setting_title, default_value);
	}

}
