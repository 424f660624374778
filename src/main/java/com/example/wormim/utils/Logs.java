/*
 * Thin wrapper over android.util.Log that writes every message under one fixed tag, prefixed with
 * the calling class and method. isFlag gates all output and nothing here changes it, so logging
 * stays on.
 */
package com.example.wormim.utils;

import android.util.Log;

public class Logs {
	
	protected static final String TAG = "BaseApplication";
	
	private static boolean isFlag = true;
	
	public static void v(String msg){
		if(isFlag)Log.v(TAG, buildMessage(msg));
	}
	
	public static void v(String msg, Throwable thr){
		if(isFlag)Log.v(TAG, buildMessage(msg), thr);
	}
	public static void d(String msg){
		if(isFlag)Log.d(TAG, buildMessage(msg));
	}
	
	public static void d(String msg, Throwable thr){
		if(isFlag)Log.d(TAG, buildMessage(msg), thr);
	}
	
	public static void i(String msg){
		if(isFlag)Log.i(TAG, buildMessage(msg));
	}
	public static void i(String msg, Throwable thr){
		if(isFlag)Log.i(TAG, buildMessage(msg), thr);
	}
	public static void e(String msg){
		if(isFlag)Log.e(TAG, buildMessage(msg));
	}
	public static void w(String msg){
		if(isFlag)Log.w(TAG, buildMessage(msg));
	}
	public static void w(String msg, Throwable thr){
		if(isFlag)Log.w(TAG, buildMessage(msg), thr);
	}
	public static void w(Throwable thr) {
		if(isFlag)Log.w(TAG, buildMessage(""), thr);
	}
	
	public static void e(String msg, Throwable thr){
		if(isFlag)Log.e(TAG, buildMessage(msg), thr);
	}
	protected static String buildMessage(String msg) {
		// Index 2 skips buildMessage and the Logs method to reach the code that called Logs;
		// calling buildMessage directly would name the wrong frame.
		StackTraceElement caller = new Throwable().fillInStackTrace().getStackTrace()[2];
		return caller.getClassName() + "." + caller.getMethodName() + "(): " + msg;
	}
	
}
