/*
 * Wraps one SharedPreferences file, chosen at construction, with typed getters and putters. The
 * file is either the default one or one named by TYPE.
 */
package com.belretra.zqy.things.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * SharedPreferences工具类. 不指定TYPE时用应用默认的配置文件, 否则每个TYPE一个文件.
 */
public class PreferencesUtil {

	public enum TYPE {
		/** 消息、历史记录等 */
		MESSAGE,
		/** 服务数据缓存 */
		SERVICEDATAS
	}

	private SharedPreferences mPreferences;

	public PreferencesUtil(Context context) {
		mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public PreferencesUtil(Context context, TYPE type) {
		// The file name is the constant's name in lower case, so TYPE.MESSAGE uses a file called
		// "message".
		mPreferences = context.getSharedPreferences(type.name().toLowerCase(), Context.MODE_PRIVATE);
	}

	public String getString(String key, String defValue) {
		return mPreferences.getString(key, defValue);
	}

	public void putString(String key, String value) {
		// commit() writes synchronously on the calling thread and its success result is dropped.
		// Each put is a separate edit and write.
		mPreferences.edit().putString(key, value).commit();
	}

	public int getInt(String key, int defValue) {
		return mPreferences.getInt(key, defValue);
	}

	public void putInt(String key, int value) {
		mPreferences.edit().putInt(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return mPreferences.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		mPreferences.edit().putBoolean(key, value).commit();
	}
}
