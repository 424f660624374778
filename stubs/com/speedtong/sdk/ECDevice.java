/*
 * Stand-in for the speedtong (cloopen) VoIP SDK, a device and its maker's service that cannot be
 * had here. It places no real calls: it keeps the login and the calls' states in memory and
 * reports each change to the listener, so that the app's call screens run.
 */
package com.speedtong.sdk;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.speedtong.sdk.core.ECCallState;

import java.util.HashMap;
import java.util.Map;

public class ECDevice {

	public enum CallType {
		VOICE
	}

	public enum Reason {
		UNKNOWN
	}

	/** What the device reports: its connection and every call's new state. */
	public interface OnDeviceListener {
		void onConnect(boolean connected);

		void onCallEvent(VoipCall call);
	}

	private static Context sContext;
	private static String sAccount;
	private static PendingIntent sIncomingIntent;
	private static OnDeviceListener sListener;
	private static final Map<String, VoipCall> sCalls = new HashMap<String, VoipCall>();
	private static int sNextCallId = 1;
	private static final ECVoipCallManager sCallManager = new ECVoipCallManager();
	private static final ECVoipSetManager sSetManager = new ECVoipSetManager();

	/** Logs the device in; an incoming call is started through incomingIntent. */
	public static void login(Context context, String voipAccount, String voipPwd,
			PendingIntent incomingIntent, OnDeviceListener listener) {
		sContext = context;
		sListener = listener;
		sIncomingIntent = incomingIntent;
		boolean ok = voipAccount != null && voipAccount.length() > 0 && voipPwd != null;
		sAccount = ok ? voipAccount : null;
		listener.onConnect(ok);
	}

	public static void logout() {
		sAccount = null;
		sIncomingIntent = null;
		if (sListener != null) {
			sListener.onConnect(false);
		}
	}

	public static ECVoipCallManager getECVoipCallManager() {
		return sCallManager;
	}

	public static ECVoipSetManager getECVoipSetManager() {
		return sSetManager;
	}

	/**
	 * The network's side: a voice call from caller reaches the logged-in device, which rings by
	 * sending its incoming-call intent with the call's extras; remote is the caller's user data
	 * ("key=value" entries). Nothing rings while no one is logged in.
	 */
	public static void incomingCall(String caller, String[] remote) {
		if (sAccount == null || sIncomingIntent == null) {
			return;
		}
		VoipCall call = newCall();
		call.setEcCallState(ECCallState.ECallAlerting);
		Intent extras = new Intent();
		extras.putExtra("com.ccp.phone.caller", caller);
		extras.putExtra("com.ccp.phone.callid", call.getCallId());
		extras.putExtra("com.ccp.phone.calltype", CallType.VOICE);
		extras.putExtra("com.ccp.phone.remote", remote);
		try {
			sIncomingIntent.send(sContext, 0, extras);
		} catch (PendingIntent.CanceledException e) {
			setState(call, ECCallState.ECallFailed);
		}
	}

	static String account() {
		return sAccount;
	}

	static Context context() {
		return sContext;
	}

	static synchronized VoipCall newCall() {
		VoipCall call = new VoipCall("call" + (sNextCallId++));
		sCalls.put(call.getCallId(), call);
		return call;
	}

	static synchronized VoipCall findCall(String callId) {
		return callId == null ? null : sCalls.get(callId);
	}

	/** A call that was released or failed stays so. */
	static void setState(VoipCall call, ECCallState state) {
		if (call == null || call.getEcCallState() == ECCallState.ECallReleased
				|| call.getEcCallState() == ECCallState.ECallFailed) {
			return;
		}
		call.setEcCallState(state);
		if (sListener != null) {
			sListener.onCallEvent(call);
		}
	}
}
