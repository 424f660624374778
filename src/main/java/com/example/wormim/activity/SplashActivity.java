/*
 * Launch screen that waits briefly, then either opens the guide or restores the saved session and
 * opens MainActivity. guide_flag defaults to true until RegisterActivity clears it after a
 * successful login. A delayed handler message triggers closeSplashWindow, and onDestroy cancels
 * that message.
 */
package com.example.wormim.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.wormim.R;
import com.example.wormim.application.BaseApplication;
import com.example.wormim.engine.Constant;
import com.example.wormim.utils.PreferencesUtils;

public class SplashActivity extends Activity {

	private Boolean guide_flag;
	private SplashActivity mContext;
	private static final int MSG_ID_CLOSE_SPLASH = 1;
	/** 延时进入 */
	private static final int DELAY_TIME_MILLI_SEC = 100;


	/**
	 * Handles only MSG_ID_CLOSE_SPLASH and then removes any queued copies of that message, so the
	 * screen switch happens once.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (MSG_ID_CLOSE_SPLASH == msg.what) {
				closeSplashWindow();
			}
			removeMessages(msg.what);
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		guide_flag = PreferencesUtils.getBoolean(mContext, Constant.GUIDEFILE, "guide_flag", true);
		
		BaseApplication.getInstanceBaseApplication().addActivity(this);
		setContentView(R.layout.activity_splash);
		// First run waits 100 ms before the guide; later runs keep the splash up for 3000 ms.
		if (guide_flag) {
			handler.sendEmptyMessageDelayed(MSG_ID_CLOSE_SPLASH, DELAY_TIME_MILLI_SEC);
		} else {
			handler.sendEmptyMessageDelayed(MSG_ID_CLOSE_SPLASH, 3000);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the pending message stops closeSplashWindow from starting a screen after this
		// activity is destroyed.
		handler.removeMessages(MSG_ID_CLOSE_SPLASH);
		BaseApplication.getInstanceBaseApplication().removeActivity(this);
		
	}

	public void closeSplashWindow() {
		if (guide_flag) {
			startActivity(new Intent(this, GuideActivity.class));
			finish();
		} else {
			// Restores the session from the preference keys that RegisterActivity writes, with an
			// empty string when a key is missing.
			BaseApplication.token = PreferencesUtils.getString(this, "token", "");
			BaseApplication.mobile = PreferencesUtils.getString(this, "mobile", "");
			BaseApplication.account = PreferencesUtils.getString(this, "account", "");
			BaseApplication.nickName = PreferencesUtils.getString(this, "name", "");
			BaseApplication.pwd = PreferencesUtils.getString(this, "pwd", "");
			BaseApplication.myHeadPic = PreferencesUtils.getString(mContext, "imgUrl", "");
			startActivity(new Intent(mContext, MainActivity.class));
			finish();
		}
	}
}
