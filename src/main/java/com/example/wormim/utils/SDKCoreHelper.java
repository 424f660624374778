/*
 * Singleton linking the calling SDK to the app. init logs in with the stored sub-account,
 * onConnect records the result in mConnect, and onCallEvent forwards call states to the Handler
 * set through setHandler. Events that arrive before a Handler is set are dropped.
 */
package com.example.wormim.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.example.wormim.activity.WormCallInActivity;
import com.example.wormim.application.BaseApplication;
import com.example.wormim.model.VoipSubAccountModel;
import com.speedtong.sdk.ECDevice;
import com.speedtong.sdk.VoipCall;
import com.speedtong.sdk.core.ECCallState;

/**
 * 通话 SDK 的登录、连接状态和通话事件
 */
public class SDKCoreHelper implements ECDevice.OnDeviceListener {

	public enum Connect {
		ERROR, CONNECTING, SUCCESS
	}

	/** 通话事件，与 BaseActivity.VideoCallHandle 的 what 对应 */
	public static final int WHAT_ON_CALL_PROCEEDING = 8195;
	public static final int WHAT_ON_CALL_ALERTING = 8196;
	public static final int WHAT_ON_CALL_ANSWERED = 8197;
	public static final int WHAT_ON_CALL_MAKECALL_FAILED = 8198;
	public static final int WHAT_ON_CALL_RELEASED = 8199;

	private static SDKCoreHelper sInstance = new SDKCoreHelper();
	/**
	 * Only one Handler is kept, and a later setHandler replaces the earlier one.
	 */
	private Handler mHandler;
	/**
	 * Starts as ERROR and becomes CONNECTING only inside init, so getConnectState reports ERROR
	 * until init has run with an account.
	 */
	private Connect mConnect = Connect.ERROR;

	public static SDKCoreHelper getInstance() {
		return sInstance;
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	/** 用自己的通话子账号登录；子账号还没查到时保持未连接 */
	public static void init(Context context) {
		VoipSubAccountModel account = BaseApplication.mVoipSubAccountModel;
		// Login needs the sub-account already loaded into BaseApplication. Calling init before
		// that leaves the state at ERROR and does not log in.
		if (account == null) {
			sInstance.mConnect = Connect.ERROR;
			return;
		}
		sInstance.mConnect = Connect.CONNECTING;
		// Uses the application context so that the login and the pending intent do not hold the
		// calling Activity.
		Context app = context.getApplicationContext();
		Intent intent = new Intent(app, WormCallInActivity.class);
		// NEW_TASK is needed because this activity is started from outside an Activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Android 12 and later require every PendingIntent to state its mutability, and
		// FLAG_MUTABLE is that choice. UPDATE_CURRENT keeps a single pending intent and refreshes
		// its extras.
		PendingIntent incoming = PendingIntent.getActivity(app, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
		ECDevice.login(app, account.getVoipAccount(), account.getVoipPwd(), incoming, sInstance);
	}

	public static void logout() {
		// Does not reset mConnect. The state changes only when onConnect next reports.
		ECDevice.logout();
	}

	public static Connect getConnectState() {
		return sInstance.mConnect;
	}

	@Override
	public void onConnect(boolean connected) {
		// Maps the SDK's flag onto the enum, so a dropped connection reads ERROR, the same as
		// never having logged in.
		mConnect = connected ? Connect.SUCCESS : Connect.ERROR;
	}

	@Override
	public void onCallEvent(VoipCall call) {
		if (mHandler == null) {
			return;
		}
		int what;
		// Alerting, Answered, Failed and Released each get their own code, for example Alerting
		// becomes 8196. Any other state falls back to WHAT_ON_CALL_PROCEEDING, which is 8195.
		ECCallState state = call.getEcCallState();
		if (state == ECCallState.ECallAlerting) {
			what = WHAT_ON_CALL_ALERTING;
		} else if (state == ECCallState.ECallAnswered) {
			what = WHAT_ON_CALL_ANSWERED;
		} else if (state == ECCallState.ECallFailed) {
			what = WHAT_ON_CALL_MAKECALL_FAILED;
		} else if (state == ECCallState.ECallReleased) {
			what = WHAT_ON_CALL_RELEASED;
		} else {
			what = WHAT_ON_CALL_PROCEEDING;
		}
		// The VoipCall travels in the message's obj field, and the message is handled on the
		// Handler's own looper thread.
		mHandler.obtainMessage(what, call).sendToTarget();
	}
}
