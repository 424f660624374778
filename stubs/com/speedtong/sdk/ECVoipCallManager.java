/* Stand-in for the speedtong VoIP SDK (see ECDevice): places, answers and ends calls. */
package com.speedtong.sdk;

import com.speedtong.sdk.core.ECCallState;

public class ECVoipCallManager {

	/** Dials voipAccount; returns the new call's id, or null when the device is not logged in. */
	public String makeCall(ECDevice.CallType type, String voipAccount) {
		if (ECDevice.getAccount() == null) {
			return null;
		}
		VoipCall call = ECDevice.newCall(voipAccount);
		ECDevice.setState(call, ECCallState.ECallProceeding);
		return call.getCallId();
	}

	public void acceptCall(String callId) {
		ECDevice.setState(ECDevice.findCall(callId), ECCallState.ECallAnswered);
	}

	public void rejectCall(String callId, int reason) {
		ECDevice.setState(ECDevice.findCall(callId), ECCallState.ECallReleased);
	}

	public void releaseCall(String callId) {
		ECDevice.setState(ECDevice.findCall(callId), ECCallState.ECallReleased);
	}
}
