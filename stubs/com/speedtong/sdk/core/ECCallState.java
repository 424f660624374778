/* Stand-in for the speedtong VoIP SDK (see ECDevice): the states a call goes through. */
package com.speedtong.sdk.core;

public enum ECCallState {
	ECallProceeding, ECallAlerting, ECallAnswered, ECallFailed, ECallReleased
}
