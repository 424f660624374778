/*
 * Reads and writes key-value pairs in private SharedPreferences. Most methods use one default file
 * named after BaseApplication, while the overloads taking a fileName argument reach the named file
 * instead. Each write opens an editor, applies one change and calls commit, which writes
 * synchronously before returning.
 */
package com.example.wormim.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.wormim.application.BaseApplication;

import java.util.Map;

public class PreferencesUtils {
	/**
	 * Fully qualified class name, so renaming or moving BaseApplication changes the file and
	 * strands the stored values.
	 */
	private static String fileName = BaseApplication.class.getName();

	// 写入
	public static void writeLong(Context con, String dataName, long data) {
		SharedPreferences sp = con.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(dataName, data);
		editor.commit();
	}

	public static void writeString(Context con, String dataName, String data) {
		SharedPreferences sp = con.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(dataName, data);
		editor.commit();
	}

	public static void writeInt(Context con, String dataName, int data) {
		SharedPreferences sp = con.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(dataName, data);
		editor.commit();
	}
	
	public static void writeBoolean(Context con, String dataName, Boolean data) {
		SharedPreferences sp = con.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// A null Boolean throws NullPointerException when unboxed for putBoolean.
		editor.putBoolean(dataName, data);
		editor.commit();
	}
	
	// 写入
		public static void writeBoolean(Context con,String fileName, String dataName, Boolean data) {
			SharedPreferences sp = con.getSharedPreferences(fileName,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean(dataName, data);
			editor.commit();
		}

		// 读取
		public static Boolean getBoolean(Context con,String fileName, String dataName,
				Boolean defaultData) {
			SharedPreferences sp = con.getSharedPreferences(fileName,
					Context.MODE_PRIVATE);
			return sp.getBoolean(dataName, defaultData);
		}
		

	public static int getInt(Context con, String dataName, int defaultData) {
		SharedPreferences sp = con.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		return sp.getInt(dataName, defaultData);
	}

	// 读取
	public static String getString(Context con, String dataName,
			String defaultData) {
		SharedPreferences sp = con.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		return sp.getString(dataName, defaultData);
	}

	/**
	 * Same as the getString above but against the named file.
	 */
	public static String getString(Context con, String fileName,
			String dataName, String defaultData) {
		SharedPreferences sp = con.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		return sp.getString(dataName, defaultData);
	}

	public static long getLong(Context con, String dataName, long defaultData) {
		SharedPreferences sp = con.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		return sp.getLong(dataName, defaultData);
	}

	/**
	 * Returns every entry of the default file only; files reached through the overloads are not
	 * included.
	 */
	public static Map getAll(Context con) {
		SharedPreferences sp = con.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		return sp.getAll();
	}
	
	/**
	 * Removing an absent key leaves the file unchanged.
	 */
	public static void deleteDataForKey(Context con,String key) {
		SharedPreferences sp = con.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove(key);
		editor.commit();
	}

	/**
	 * 删除所有数据
	 * @param con
	 */
	public static void deleteAll(Context con) {
		SharedPreferences sp = con.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Clears only the default file, not those written through the fileName overloads.
		editor.clear();
		editor.commit();
	}
}
