package com.raltatro.okhttp.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Boolean flags kept in the library's own preferences (HqkOkHttpHelper marks running downloads
 * with them).
 */
public class UntilXMLHelper
{

	private final SharedPreferences preferences;

	private UntilXMLHelper(Context context)
	{
		preferences = context.getSharedPreferences("hqk_okhttp", Context.MODE_PRIVATE);
	}

	public static UntilXMLHelper getInstance(Context context)
	{
		return new UntilXMLHelper(context);
	}

	public boolean getKeyBooleanValue(String key, boolean defValue)
	{
		return preferences.getBoolean(key, defValue);
	}

	public void saveKey(String key, boolean value)
	{
		preferences.edit().putBoolean(key, value).apply();
	}
}
