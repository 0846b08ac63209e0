/*
 * Stores settings in one private preference file named config_encrypt, opened through
 * AppContext.mMainContext on every call, so that context must be set before any method runs.
 * Strings pass through Aes.Encrypt2Str on write and Aes.Decrypt2Str on read. Ints, longs, floats
 * and booleans are stored as they are. Each write commits synchronously and returns the commit
 * result, except clearData.
 */
package com.bramezo.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.bramezo.sdk.algo.Aes;
import com.bramezo.sdk.app.AppContext;

/**
 * 该工具类提供了基本的偏好设置数据的存取操作
 */
public class SharedPreferenceUtil {
	private static SharedPreferenceUtil sInstance;
	private static final String CONFIG_FILE_NAME = "config_encrypt";

	/**
	 * Creates the single instance on the first call and hands back the same one afterwards.
	 */
	public static SharedPreferenceUtil getInstance() {
		if (sInstance == null)
			sInstance = new SharedPreferenceUtil();
		return sInstance;
	}

	private SharedPreferences.Editor getEditor() {
		return getSettings().edit();
	}

	private SharedPreferences getSettings() {
		return AppContext.mMainContext.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
	}

	public String getString(String prefName, String defaultstr) {
		try {
			String value = getSettings().getString(prefName, defaultstr);
			// 如果有做加密存取
			if (value != null && !value.equals(defaultstr)) {
				value = Aes.Decrypt2Str(value, "AES_KEY_PLACEHOLDER");
			}
			return value;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return defaultstr;
	}

	public String getString(String prefName) {
		return getString(prefName, "");
	}

	public boolean setString(String prefName, String prefValue) {
		try {
			// A null value skips encryption and is put as null, which SharedPreferences treats as
			// removing the key. Any exception, including one from encryption, returns false before
			// anything is written.
			if (prefValue != null)
				prefValue = Aes.Encrypt2Str(prefValue, "AES_KEY_PLACEHOLDER");
			SharedPreferences.Editor editor = getEditor();
			editor.putString(prefName, prefValue);
			return editor.commit();
		} catch (Exception e) {
			return false;
		}
	}

	public boolean removeValue(String prefName) {
		SharedPreferences.Editor editor = getEditor();
		editor.remove(prefName);
		return editor.commit();
	}

	public int getInt(String prefName, int defaultValue) {
		return getSettings().getInt(prefName, defaultValue);
	}

	public boolean setInt(String prefName, int prefValue) {
		SharedPreferences.Editor editor = getEditor();
		editor.putInt(prefName, prefValue);
		return editor.commit();
	}

	public boolean setLong(String prefName, long prefValue) {
		SharedPreferences.Editor editor = getEditor();
		editor.putLong(prefName, prefValue);
		return editor.commit();
	}

	public long getLong(String prefName, long defaultValue) {
		return getSettings().getLong(prefName, defaultValue);
	}

	/**
	 * f is unboxed for putFloat, so it must not be null. The same holds for defValue in getFloat.
	 */
	public boolean setFloat(String key, Float f) {
		SharedPreferences.Editor editor = getEditor();
		editor.putFloat(key, f);
		return editor.commit();
	}

	public Float getFloat(String key, Float defValue) {
		return getSettings().getFloat(key, defValue);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return getSettings().getBoolean(key, defValue);
	}

	public boolean setBoolean(String key, boolean value) {
		SharedPreferences.Editor editor = getEditor();
		editor.putBoolean(key, value);
		return editor.commit();
	}

	/**
	 * 清除配置文件
	 */
	public void clearData() {
		SharedPreferences.Editor editor = getEditor();
		editor.clear();
		// The commit result is dropped, so callers cannot tell whether the clear reached storage.
		editor.commit();
	}
}
