package com.zenvovio.ble.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the "AndroidConfig" preferences. init must run first.
 */
public class PreferencesUtils {

	private static final String FILE_NAME = "AndroidConfig";

	protected Context context;

	private SharedPreferences settings;

	public void init(Context context) {
		this.context = context;
		settings = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/** Returns null when nothing is stored under the key. */
	public String getString(String key) {
		return settings.getString(key, null);
	}

	public void putString(String key, String value) {
		settings.edit().putString(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return settings.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		settings.edit().putBoolean(key, value).commit();
	}
}
