/*
 * Small UI helpers for showing toasts and reading or checking text input.
 */
package com.example.wormim.utils;

import android.content.Context;
import android.widget.EditText;
import android.widget.Toast;

/**
 * 界面工具类
 */
public class UiUtils {

	public static void showToast(Context context, String message) {
		// A null message becomes an empty toast instead of an exception.
		Toast.makeText(context, message == null ? "" : message, Toast.LENGTH_SHORT).show();
	}

	public static boolean isEmptyStr(String str) {
		// Whitespace-only text counts as empty, so "  " gives true.
		return str == null || str.trim().length() == 0;
	}

	/**
	 * Trims the field's text, so the result is never null and has no edge spaces.
	 */
	public static String getInputStr(EditText editText) {
		return editText.getText().toString().trim();
	}
}
