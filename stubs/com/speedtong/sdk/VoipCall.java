/* Stand-in for the speedtong VoIP SDK (see ECDevice): one call and its state. */
package com.speedtong.sdk;

import com.speedtong.sdk.core.ECCallState;

public class VoipCall {
	private final String callId;
	private ECCallState ecCallState;

	VoipCall(String callId) {
		this.callId = callId;
	}

	public String getCallId() {
		return callId;
	}

	public ECCallState getEcCallState() {
		return ecCallState;
	}

	void setEcCallState(ECCallState ecCallState) {
		this.ecCallState = ecCallState;
	}
}
