/*
 * Drives the incoming voice-call screen. initialize reads the caller account, call id, call type
 * and remote info from the launching intent, and the remote info starts a two-step lookup. The
 * GET_ACCOUNT reply supplies the account for GET_USER, whose reply fills the caller's picture and
 * nickname. The index field tells the shared initDataOnSuccess which reply it is handling. Clicks
 * reject, accept, hang up, or toggle speaker and mute through ECDevice; a released-call event ends
 * the screen as hanging up does, with the finished panel shown and the activity closed one second
 * later.
 */
package com.example.wormim.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.wormim.R;
import com.example.wormim.base.BaseActivity;
import com.example.wormim.base.BaseModel;
import com.example.wormim.engine.HttpConstant;
import com.example.wormim.model.UserModel;
import com.example.wormim.utils.NetWorkUtil;
import com.example.wormim.utils.UiUtils;
import com.speedtong.sdk.ECDevice;
import com.speedtong.sdk.VoipCall;
import com.speedtong.sdk.core.ECCallState;

public class WormCallInActivity extends BaseActivity {
	private ImageView worm_call_icon_iv;
	private TextView worm_call_name_tv;
	private String mType = "";

	private ImageView worm_call_reject_speek_iv;
	private ImageView worm_call_agree_speek_iv;
	private ImageView worm_call_in_speek_iv;
	private ImageView worm_call_out_no_speek_iv;
	private ImageView worm_call_finish_speek_iv;

	private LinearLayout worm_call_finish_llyt;
	private LinearLayout worm_call_speek_llyt;
	private LinearLayout worm_call_agree_reject_llyt;

	private String voip_name;
	/**
	 * The speaker and mute flags record the last state set from this screen. Both start false, and
	 * each click flips the flag and sends the new value.
	 */
	private boolean isLoudSpeaker = false;
	private boolean isMute = false;
	/**
	 * The lookup reply that is expected: -1 before any request, 1 after requestGetAccount and 2
	 * after requestGetAccountData. initDataOnSuccess ignores replies for any other value.
	 */
	private int index = -1;

	/**
	 * Call id from the intent. The reject, accept and hang-up actions do nothing while it is null.
	 */
	String mCurrentCallId;
	private String mVoipAccount;
	protected ECDevice.CallType mCallType;

	Intent currIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * A reply is first read as BaseModel, and only a code equal to RETURN_SUCESS with a non-null
	 * getResultCode goes further. For index 1 the trimmed result code is the account for the
	 * second request. For index 2 it holds the JSON of a UserModel.
	 */
	@Override
	protected void initDataOnSuccess(String result) {
		if (result != null) {
			BaseModel mBaseModel = JSONObject.parseObject(result,
					BaseModel.class);
			if (index == 1) {
				if (mBaseModel.getCode().equals(HttpConstant.RETURN_SUCESS)) {
					if (mBaseModel.getResultCode() != null) {
						requestGetAccountData(mBaseModel.getResultCode()
								.toString().trim());
					}
				}
			} else if (index == 2) {
				if (mBaseModel.getCode().equals(HttpConstant.RETURN_SUCESS)) {
					if (mBaseModel.getResultCode() != null) {
						UserModel mUser = JSONObject.parseObject(
								mBaseModel.getResultCode(), UserModel.class);
						// The picture URL is jsonHeadImgUrl with the user's getPic value appended.
						mBitmapUtils.display(worm_call_icon_iv,
								HttpConstant.jsonHeadImgUrl + mUser.getPic());
						worm_call_name_tv.setText(mUser.getNick());
					}
				}
			}

		}

	}

	@Override
	protected void initDataOnStart() {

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
		worm_call_icon_iv = (ImageView) findViewById(R.id.worm_call_icon_iv);
		worm_call_name_tv = (TextView) findId(R.id.worm_call_name_tv);

		worm_call_reject_speek_iv = (ImageView) findViewById(R.id.worm_call_reject_speek_iv);
		worm_call_agree_speek_iv = (ImageView) findViewById(R.id.worm_call_agree_speek_iv);
		worm_call_in_speek_iv = (ImageView) findViewById(R.id.worm_call_in_speek_iv);
		worm_call_out_no_speek_iv = (ImageView) findViewById(R.id.worm_call_out_no_speek_iv);
		worm_call_speek_llyt = (LinearLayout) findViewById(R.id.worm_call_speek_llyt);
		worm_call_agree_reject_llyt = (LinearLayout) findViewById(R.id.worm_call_agree_reject_llyt);

		worm_call_finish_speek_iv = (ImageView) findViewById(R.id.worm_call_finish_speek_iv);
		worm_call_finish_llyt = (LinearLayout) findViewById(R.id.worm_call_finish_llyt);

		worm_call_reject_speek_iv.setOnClickListener(clickListener);
		worm_call_agree_speek_iv.setOnClickListener(clickListener);
		worm_call_in_speek_iv.setOnClickListener(clickListener);
		worm_call_out_no_speek_iv.setOnClickListener(clickListener);
		worm_call_finish_speek_iv.setOnClickListener(clickListener);

		// VOICE is only the starting value; initialize overwrites it with the intent's call type
		// extra.
		mCallType = ECDevice.CallType.VOICE;

		// Storing the intent in currIntent lets onNewIntent replace it when a new intent reaches
		// this activity.
		currIntent = getIntent();
		initialize(currIntent);

	}

	/**
	 * A new intent reruns initialize, so the call id, account and caller lookup switch to the new
	 * extras. The button panels are not reset.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		currIntent = intent;
		initialize(currIntent);
	}

	/**
	 * With no extras the screen closes at once. It also closes when the caller account or call id
	 * extra is missing.
	 */
	private void initialize(Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			finish();
			return;
		}
		mVoipAccount = bundle.getString("com.ccp.phone.caller");
		mCurrentCallId = bundle.getString("com.ccp.phone.callid");
		mCallType = (ECDevice.CallType) bundle.get("com.ccp.phone.calltype");
		String[] infos = bundle.getStringArray("com.ccp.phone.remote");
		// The first remote element is split on "=", and the second piece, trimmed, is used as the
		// mobile for the lookup. For "k=123" the split gives ["k", "123"], so the mobile is "123".
		// An element with no "=" gives one piece, and no lookup starts.
		if (infos != null && infos.length != 0 && infos[0] != null) {
			String[] split = infos[0].split("=");
			if (split.length >= 2) {
				if (split[1] != null) {
					requestGetAccount(split[1].toString().trim());
				}
			}
		}
		if (mVoipAccount == null || mCurrentCallId == null) {
			finish();
			return;
		}
	}

	@Override
	protected void onCallEvents(VoipCall call) {
		super.onCallEvents(call);
		// Only the released state is handled. The call is released on this side, the panels switch
		// to the finished one, and the activity closes after 1000 ms so that panel stays visible
		// briefly.
		if (call.getEcCallState() == ECCallState.ECallReleased) {
			ECDevice.getECVoipCallManager().releaseCall(mCurrentCallId);
			worm_call_finish_llyt.setVisibility(View.VISIBLE);
			worm_call_agree_reject_llyt.setVisibility(View.GONE);
			worm_call_speek_llyt.setVisibility(View.GONE);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					WormCallInActivity.this.finish();
				}
			}, 1000);
		}
	}

	/** 点击事件 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			// Reject also releases the call, then shows the finished panel and closes after 1000
			// ms, as hanging up does.
			case R.id.worm_call_reject_speek_iv:
				if (mCurrentCallId != null) {
					ECDevice.getECVoipCallManager().rejectCall(mCurrentCallId,
							3);
					ECDevice.getECVoipCallManager().releaseCall(mCurrentCallId);
					worm_call_finish_llyt.setVisibility(View.VISIBLE);
					worm_call_agree_reject_llyt.setVisibility(View.GONE);
					worm_call_speek_llyt.setVisibility(View.GONE);
					// 延迟结束
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							WormCallInActivity.this.finish();
						}
					}, 1000);
				}

				break;
			// Accepting swaps the answer and reject buttons for the in-call controls, and the
			// activity stays open.
			case R.id.worm_call_agree_speek_iv:
				if (mCurrentCallId != null) {
					ECDevice.getECVoipCallManager().acceptCall(mCurrentCallId);

					worm_call_agree_reject_llyt.setVisibility(View.GONE);
					worm_call_speek_llyt.setVisibility(View.VISIBLE);
					worm_call_finish_llyt.setVisibility(View.GONE);
				}

				break;
			// The speaker and mute toggles do not check mCurrentCallId; they work only on the
			// local flag and ECDevice's set manager.
			case R.id.worm_call_in_speek_iv:
				if (isLoudSpeaker) {
					ECDevice.getECVoipSetManager().enableLoudSpeaker(false);
					isLoudSpeaker = false;
				} else {
					ECDevice.getECVoipSetManager().enableLoudSpeaker(true);
					isLoudSpeaker = true;
				}
				break;
			// Hanging up releases the call, shows the finished panel and closes after 1000 ms.
			case R.id.worm_call_finish_speek_iv:
				if (mCurrentCallId != null) {
					// 结束通话
					ECDevice.getECVoipCallManager().releaseCall(mCurrentCallId);
					worm_call_finish_llyt.setVisibility(View.VISIBLE);
					worm_call_agree_reject_llyt.setVisibility(View.GONE);
					worm_call_speek_llyt.setVisibility(View.GONE);

					// 延迟结束
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							WormCallInActivity.this.finish();
						}
					}, 1000);
				}
				break;

			case R.id.worm_call_out_no_speek_iv:
				if (isMute) {
					ECDevice.getECVoipSetManager().setMute(false);
					isMute = false;
				} else {
					ECDevice.getECVoipSetManager().setMute(true);
					isMute = true;
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Marks the first lookup as outstanding before sending. The index is set even when the network
	 * check fails and no request goes out.
	 */
	private void requestGetAccount(String mobile) {
		index = 1;
		if (NetWorkUtil.isNetworkAvailable(WormCallInActivity.this)) {
			initDataGet(HttpConstant.GET_ACCOUNT, new String[] { "mobile" },
					new String[] { mobile });
		} else {
			UiUtils.showToast(WormCallInActivity.this, getResources()
					.getString(R.string.net_error));
		}
	}

	/**
	 * Setting index to 2 makes the next reply be read as a UserModel.
	 */
	private void requestGetAccountData(String account) {
		index = 2;
		if (NetWorkUtil.isNetworkAvailable(WormCallInActivity.this)) {
			initDataGet(HttpConstant.GET_USER, new String[] { "account" },
					new String[] { account });
		} else {
			UiUtils.showToast(WormCallInActivity.this, getResources()
					.getString(R.string.net_error));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back acts as the reject button: the call is rejected and released, the finished panel
			// shows and the screen closes. Returning true consumes the key, so the default back
			// action does not run here.
			clickListener.onClick(worm_call_reject_speek_iv);
			return true;

		default:
			break;
		}

		// Keys other than back get the default handling.
		return super.onKeyDown(keyCode, event);
	}

}
