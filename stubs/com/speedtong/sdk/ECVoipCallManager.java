/* Stand-in for the speedtong VoIP SDK (see ECDevice): places, answers and ends calls. */
package com.speedtong.sdk;

import com.speedtong.sdk.core.ECCallState;

public class ECVoipCallManager {

	/**
	 * Dials voipAccount and returns the new call's id; the call goes on and rings there, or fails
	 * when the device is not logged in or no account is given.
	 */
	public String makeCall(ECDevice.CallType type, String voipAccount) {
		VoipCall call = ECDevice.newCall();
		if (ECDevice.account() == null || voipAccount == null || voipAccount.length() == 0) {
			ECDevice.setState(call, ECCallState.ECallFailed);
		} else {
			ECDevice.setState(call, ECCallState.ECallProceeding);
			ECDevice.setState(call, ECCallState.ECallAlerting);
		}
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
