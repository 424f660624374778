/* Stand-in for the speedtong VoIP SDK (see ECDevice): one call and its state. */
package com.speedtong.sdk;

import com.speedtong.sdk.core.ECCallState;

public class VoipCall {
	private final String callId;
	private final String peer;
	private ECCallState ecCallState;

	VoipCall(String callId, String peer) {
		this.callId = callId;
		this.peer = peer;
	}

	public String getCallId() {
		return callId;
	}

	public String getPeer() {
		return peer;
	}

	public ECCallState getEcCallState() {
		return ecCallState;
	}

	void setEcCallState(ECCallState ecCallState) {
		this.ecCallState = ecCallState;
	}
}
