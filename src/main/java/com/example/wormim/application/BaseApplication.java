/*
 * Holds app-wide state in statics: the login session strings, the current contact's data and the
 * set of open activities. It also creates the xUtils helpers for HTTP, bitmaps and the "wormim.db"
 * database on first request. onCreate records the instance and initialises the Universal Image
 * Loader with defaults, so the loader is ready before any screen uses it.
 */
package com.example.wormim.application;

import android.app.Activity;
import android.app.Application;

import com.example.wormim.model.UserModel;
import com.example.wormim.model.VoipSubAccountModel;
import com.example.wormim.model.result.AddressModel;
import com.drateza.app.bo.AIMessage;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 全局应用：保存登录会话和共享的网络、图片、数据库工具
 */
public class BaseApplication extends Application {

	private static BaseApplication mInstance;

	/** 当前打开的界面 */
	public static Set<Activity> mHashtList = new LinkedHashSet<Activity>();

	/**
	 * Session fields start as empty strings rather than null, so they can be concatenated or
	 * compared without null checks.
	 */
	public static String token = "";
	public static String account = "";
	public static String pwd = "";
	public static String mobile = "";
	public static String nickName = "";
	public static String myHeadPic = "";
	/** 对方的手机号 */
	public static String phone = "";
	/** 对方的头像 */
	public static String otherPic = "";
	/** 最后保存的消息id */
	public static String receiverId = "";
	public static AddressModel addressStr;
	public static UserModel oUserModel;
	public static UserModel mUserModel;
	public static AIMessage mUserMessage;
	public static VoipSubAccountModel mVoipSubAccountModel;

	private HttpUtils mHttpUtils;
	private BitmapUtils mBitmapUtils;
	private DbUtils mDbUtils;

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	/**
	 * Returns null until onCreate has run.
	 */
	public static BaseApplication getInstanceBaseApplication() {
		return mInstance;
	}

	public void addActivity(Activity activity) {
		mHashtList.add(activity);
	}

	public void removeActivity(Activity activity) {
		mHashtList.remove(activity);
	}

	/** 关闭所有界面，退出应用 */
	public void exit() {
		// Iterates over a copy, so the set can change while activities finish without breaking the
		// loop.
		for (Activity activity : new ArrayList<Activity>(mHashtList)) {
			activity.finish();
		}
		mHashtList.clear();
	}

	/**
	 * Each getter is synchronized, so concurrent first calls create only one helper.
	 */
	public synchronized HttpUtils getInstanceHttpUtils() {
		if (mHttpUtils == null) {
			mHttpUtils = new HttpUtils();
		}
		return mHttpUtils;
	}

	public synchronized BitmapUtils getInstanceBitmapUtils() {
		if (mBitmapUtils == null) {
			mBitmapUtils = new BitmapUtils(this);
		}
		return mBitmapUtils;
	}

	public synchronized DbUtils getInstanceDbUtils() {
		if (mDbUtils == null) {
			mDbUtils = DbUtils.create(this, "wormim.db");
		}
		return mDbUtils;
	}
}
