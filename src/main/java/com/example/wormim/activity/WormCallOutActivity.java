/*
 * Places an outgoing voice call and runs its in-call screen. findViews binds the views, shows only
 * the speaker/mute/hang-up row and loads the other party's picture from BaseApplication.otherPic.
 * It then calls initialize to read the intent extras and initCall to dial through ECDevice's VoIP
 * call manager. The callId returned by makeCall is shared by the hang-up button and onCallEvents:
 * each releases it, switches to the finished row and closes the screen one second later.
 * Loudspeaker and mute state live in two flags that mirror what was last sent to the VoIP settings
 * manager.
 */
package com.example.wormim.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.wormim.R;
import com.example.wormim.application.BaseApplication;
import com.example.wormim.base.BaseActivity;
import com.speedtong.sdk.ECDevice;
import com.speedtong.sdk.VoipCall;
import com.speedtong.sdk.core.ECCallState;

/***
 * @category 语音拨号界面（CallType:VOICE）
 */
public class WormCallOutActivity extends BaseActivity {
	/**
	 * Set to VOICE in findViews, but initCall passes ECDevice.CallType.VOICE directly rather than
	 * reading this field.
	 */
	protected ECDevice.CallType mCallType;
	// 是否打开扬声器的标识
	private boolean isLoudSpeaker = false;
	/**
	 * Mirrors the last value sent to setMute. The mute button flips it, so the first tap always
	 * sends true.
	 */
	private boolean isMute = false;
    private LinearLayout worm_call_speek_llyt;
	private LinearLayout worm_call_agree_reject_llyt;
	private LinearLayout worm_call_finish_llyt;
	private ImageView worm_call_icon_iv;
	private TextView worm_call_name_tv;
	private ImageView worm_call_in_speek_iv;
    private ImageView worm_call_out_no_speek_iv;
    private ImageView worm_call_finish_speek_iv;

	/**
	 * Starts empty so initCall can call equals on it when the activity has no intent. initialize
	 * replaces it with the "mode" extra, which getString may return as null.
	 */
	private String mType = "";
	private String mVoipAccount;
	private String voip_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	protected void initDataOnStart() {

	}

	@Override
	protected void initDataOnSuccess(String result) {

	}

	@Override
	protected void initDataOnFailure(String failure) {

	}

	@Override
	protected View setContentView() {
		return mInflater.inflate(R.layout.worm_call_activity_layout, null);
	}

	@Override
	protected void findViews() {
		hideHeadView();
		worm_call_in_speek_iv = (ImageView) findViewById(R.id.worm_call_in_speek_iv);
        worm_call_out_no_speek_iv = (ImageView) findViewById(R.id.worm_call_out_no_speek_iv);
        worm_call_speek_llyt = (LinearLayout) findViewById(R.id.worm_call_speek_llyt);
        worm_call_agree_reject_llyt = (LinearLayout) findViewById(R.id.worm_call_agree_reject_llyt);
        worm_call_finish_speek_iv = (ImageView) findViewById(R.id.worm_call_finish_speek_iv);
        worm_call_finish_llyt = (LinearLayout) findViewById(R.id.worm_call_finish_llyt);
		worm_call_name_tv = (TextView) findViewById(R.id.worm_call_name_tv);
		worm_call_icon_iv = (ImageView) findId(R.id.worm_call_icon_iv);
		worm_call_in_speek_iv.setOnClickListener(callOutClickListener);
        worm_call_out_no_speek_iv.setOnClickListener(callOutClickListener);
        worm_call_finish_speek_iv.setOnClickListener(callOutClickListener);
        // An outgoing call starts on the speaker/mute/hang-up row, with the accept/reject and
        // finished rows hidden.
        worm_call_speek_llyt.setVisibility(View.VISIBLE);
        worm_call_agree_reject_llyt.setVisibility(View.GONE);
        worm_call_finish_llyt.setVisibility(View.GONE);
		if (BaseApplication.otherPic != null
				&& !BaseApplication.otherPic.equals("")) {
			mBitmapUtils.display(worm_call_icon_iv, BaseApplication.otherPic);
		}
		mCallType = ECDevice.CallType.VOICE;
		// Order matters here. initialize writes to worm_call_name_tv, so it must follow the view
		// lookups, and initCall reads the mType and mVoipAccount that initialize sets.
		initialize();
		initCall();
	}

	View.OnClickListener callOutClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.worm_call_in_speek_iv:
				//免提
				if (isLoudSpeaker) {
					ECDevice.getECVoipSetManager().enableLoudSpeaker(false);
					isLoudSpeaker = false;
				} else {
					ECDevice.getECVoipSetManager().enableLoudSpeaker(true);
					isLoudSpeaker = true;
				}
				break;
            case R.id.worm_call_out_no_speek_iv:
                //静音
                if (isMute) {
                    ECDevice.getECVoipSetManager().setMute(false);
                    isMute = false;
                } else {
                    ECDevice.getECVoipSetManager().setMute(true);
                    isMute = true;
                }
                break;
            case R.id.worm_call_finish_speek_iv:
                // callId is only set when makeCall ran in "voip_talk" mode, so in other modes the
                // hang-up button does nothing.
                if (callId != null) {
                    ECDevice.getECVoipCallManager().releaseCall(callId);
                    worm_call_finish_llyt.setVisibility(View.VISIBLE);
                    worm_call_agree_reject_llyt.setVisibility(View.GONE);
                    worm_call_speek_llyt.setVisibility(View.GONE);
                    // Finishing waits 1000 ms so the finished row stays visible for a second
                    // before the screen closes.
                    Handler mHandler = new Handler();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 1000);
                }
                break;
			}
		}
	};

	private void initialize() {
		Intent intent = this.getIntent();
		// With no intent, mType keeps its empty default; initCall then matches no mode and closes
		// the screen.
		if (null == intent) {
			return;
		}
		Bundle bundle = intent.getExtras();
		if (null == bundle) {
			this.finish();
			return;
		}
		// A missing "mode" extra leaves mType null and initialize returns. The equals call in
		// initCall then throws, and its catch closes the screen.
		mType = bundle.getString("mode");
		if (null == mType || !mType.equals("voip_talk")) {
			return;
		}
		mVoipAccount = bundle.getString("VoIPInput");
		voip_name = bundle.getString("voip_name");
		if (TextUtils.isEmpty(mVoipAccount)) {
			this.finish();
			return;
		}
		if (!TextUtils.isEmpty(voip_name)) {
			worm_call_name_tv.setText(voip_name);
		}
	}

	@Override
	protected void onCallEvents(VoipCall voipCall) {
		super.onCallEvents(voipCall);
		// A released call switches to the finished row and closes after one second. A failed call
		// closes after the same delay without changing the rows.
		if (voipCall.getEcCallState() == ECCallState.ECallReleased) {
			ECDevice.getECVoipCallManager().releaseCall(callId);
            worm_call_finish_llyt.setVisibility(View.VISIBLE);
            worm_call_agree_reject_llyt.setVisibility(View.GONE);
            worm_call_speek_llyt.setVisibility(View.GONE);
			Handler mHandler = new Handler();
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, 1000);
		} else if (voipCall.getEcCallState() == ECCallState.ECallFailed) {
			ECDevice.getECVoipCallManager().releaseCall(callId);
			Handler mHandler = new Handler();
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, 1000);
		}
	}

	/**
	 * Id of the call placed by initCall. It stays null unless makeCall ran, and both hang-up paths
	 * pass it to releaseCall.
	 */
	private String callId;

	private void initCall() {
		try {
			// Dials mVoipAccount as a voice call. initialize has already finished the activity
			// when the account is empty, so the check here only guards a second time.
			if (mType.equals("voip_talk")) {
				if ((mVoipAccount != null)
						&& !TextUtils.isEmpty(mVoipAccount)) {
					callId = ECDevice.getECVoipCallManager().makeCall(
							ECDevice.CallType.VOICE, mVoipAccount);
				}
			} else if (!mType.equals("direct_talk") && !mType.equals("back_talk")) {
				// 直拨和回拨在此不发起呼叫，其他模式直接关闭界面
				finish();
			}
		} catch (Exception e) {
			// Any exception while dialing closes the screen and is only logged.
			finish();
			e.printStackTrace();
		}
	}
}
