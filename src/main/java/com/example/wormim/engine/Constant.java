/*
 * Shared constants: a file name, request codes for login and messages, a source tag, a page size,
 * broadcast action strings and a colour array.
 */
package com.example.wormim.engine;

/**
 * 保存一些常用的变量
 * 
 */
public class Constant {
	
	public static final String GUIDEFILE = "guide_file";
	
	/* 登录 */
	public static final int LOGIN_PARAM = 100;

	/* 消息 */
	public final static int MESSAGE_PARAM = 200;
	
	/**
	 * PAGE_SIZE is a String, so it can go straight into the String[] value arrays the request
	 * helpers take.
	 */
	public final static String SOURCE_ANDROID = "ANDROID";

	/** 默认请求每页数据的条数 10 */
	public final static String PAGE_SIZE = "10";

	
	
	/**广播消息***/
	public static String notifaction_action = "com.notifaction.action";
	/**
	 * These are static but not final, so they are not compile-time constants and cannot serve as
	 * switch case labels.
	 */
	public static String add_friend_action = "com.example.action";
	public static String add_friend_action_cancel = "com.example.action.cancel";
	public static String send_socket_action = "com.example.socket.action";
	public static String refresh_new_message = "com.example.refresh.action";

	
	
	/**
	 * Zero length; the final reference cannot be swapped, so it stays empty.
	 */
	public static final int[] PULL_COLORS = new int[] {};

}
