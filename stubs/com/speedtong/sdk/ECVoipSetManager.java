/* Stand-in for the speedtong VoIP SDK (see ECDevice): the audio settings of a call. */
package com.speedtong.sdk;

public class ECVoipSetManager {
	private boolean loudSpeaker;
	private boolean mute;

	public void enableLoudSpeaker(boolean enable) {
		loudSpeaker = enable;
	}

	public boolean isLoudSpeakerEnabled() {
		return loudSpeaker;
	}

	public void setMute(boolean mute) {
		this.mute = mute;
	}

	public boolean isMute() {
		return mute;
	}
}
