/* Stand-in for the speedtong VoIP SDK (see ECDevice): the audio settings of a call, kept by the device's AudioManager. */
package com.speedtong.sdk;

import android.content.Context;
import android.media.AudioManager;

public class ECVoipSetManager {

	public void enableLoudSpeaker(boolean enable) {
		AudioManager audio = audio();
		if (audio != null) {
			audio.setSpeakerphoneOn(enable);
		}
	}

	public void setMute(boolean mute) {
		AudioManager audio = audio();
		if (audio != null) {
			audio.setMicrophoneMute(mute);
		}
	}

	/** Null before the device has logged in once. */
	private static AudioManager audio() {
		Context context = ECDevice.context();
		return context == null ? null : (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}
}
