/*
 * Shows the detail screen for one contact and runs the add, invite, chat, delete and voice-call
 * actions for it. findViews fills the name, phone and avatar from a serialized model in the
 * launching intent. It then looks up the contact's account number and phone location over HTTP.
 * Each request method sets the shared field index before calling initDataGet, and
 * initDataOnSuccess uses that value to pick how to parse the next response. The account field
 * holds the looked-up account number that chat, delete and the add-friend message depend on, and
 * clickListener routes every tap on the screen and its popup menu.
 */
package com.example.wormim.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.wormim.R;
import com.example.wormim.application.BaseApplication;
import com.example.wormim.base.BaseActivity;
import com.example.wormim.base.BaseModel;
import com.example.wormim.base.JuHeModel;
import com.example.wormim.engine.HttpConstant;
import com.example.wormim.model.FriendModel;
import com.example.wormim.model.UserModel;
import com.example.wormim.model.VoipModel;
import com.example.wormim.model.VoipSubAccountModel;
import com.example.wormim.service.WormImService;
import com.example.wormim.sort.SortModel;
import com.example.wormim.utils.HttpUtils;
import com.example.wormim.utils.Logs;
import com.example.wormim.utils.NetWorkUtil;
import com.example.wormim.utils.SDKCoreHelper;
import com.example.wormim.utils.SDKCoreHelper.Connect;
import com.example.wormim.utils.UiUtils;
import com.example.wormim.utils.Utils;
import com.example.wormim.view.CircleView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.drateza.app.bo.AIMessage;
import com.drateza.app.common.AIMessageType;

/**
 * The screen is built by BaseActivity through the overridden setContentView, findViews and
 * initData callbacks. Requests sent through initDataGet report back via initDataOnSuccess, while
 * the mHttpUtils.send calls handle their own responses inline.
 */
public class MinuteActivity extends BaseActivity {

	private TextView minute_add_tv, minute_phone_tv, minute_name_tv, minute_location_tv;
	private LinearLayout minute_add_llyt, minute_phone_llyt, minute_chat_llyt, minute_delete_llyt;
	private CircleView minute_icon_iv;// 头像
	/**
	 * Stays -1 until the first request, so no branch of initDataOnSuccess matches. The values 0,
	 * 1, 2, 4, 5 and 6 each map to one request, and a later request overwrites the value set by an
	 * earlier one.
	 */
	private int index = -1;
	/**
	 * Set from GET_ACCOUNT responses in findViews, the delete click and the index 2 branch. It is
	 * later passed to Integer.parseInt, so it must hold a numeric string.
	 */
	private String account;// 好友账号
	/**
	 * Recomputed on every click from the displayed phone number with the spaces removed.
	 */
	private String phoneStr;// 好友电话号码
	private PopupWindow menu_popupWindow;
	private SortModel mSortModel;
	private FriendModel mFriendModel;
	private VoipSubAccountModel mQureyModel;
	private View menuDefaultView;

	private String inviteUrl = null;
	/**
	 * The default "1" is replaced in findViews by the intent's "type" extra.
	 */
	private String type = "1";

	@Override
	protected void initDataOnSuccess(String result) {
		// Any parse or null error in a branch ends the method without showing anything to the
		// user.
		try {
			if (result != null) {
				// Friend check result: Boolean.parseBoolean is true only for the text "true" in
				// any case. So "true" leads to an account lookup and an add-friend message, while
				// "false", null or any other text sends an invite instead.
				if (index == 0) {
					BaseModel mBaseModel = JSONObject.parseObject(result, BaseModel.class);
					if (mBaseModel.getCode().equals(HttpConstant.RETURN_SUCESS)) {
						if (Boolean.parseBoolean(mBaseModel.getResultCode())) {
							requestGetAccount(phoneStr);
						} else {
							requestInviteFriend(BaseApplication.token, phoneStr);
						}
					}
				} else if (index == 1) {
					BaseModel mBaseModel = JSONObject.parseObject(result, BaseModel.class);
					if (mBaseModel.getCode().equals(HttpConstant.RETURN_SUCESS)) {
						UiUtils.showToast(this, "邀请好友成功！");
					} else {
						UiUtils.showToast(this, "邀请好友失败，请重新再试！");
					}
				} else if (index == 2) {
					BaseModel mBaseModel = JSONObject.parseObject(result, BaseModel.class);
					if (mBaseModel.getCode().equals(HttpConstant.RETURN_SUCESS)) {
						// The result code of a GET_ACCOUNT reply carries the account number. It is
						// stored before the add-friend message is built from it.
						account = mBaseModel.getResultCode();
						requestAddMessageFriend(BaseApplication.token, mBaseModel.getResultCode());
					}
				} else if (index == 4) {
					BaseModel mBaseModel = JSONObject.parseObject(result, BaseModel.class);
					if (mBaseModel.getCode().equals(HttpConstant.RETURN_SUCESS)) {
						UiUtils.showToast(this, "添加好友成功！");
					} else {
						UiUtils.showToast(this, "添加好友失败，请重新再试！");
					}
				} else if (index == 5) {
					BaseModel mBaseModel = JSONObject.parseObject(result, BaseModel.class);
					if (mBaseModel.getCode().equals(HttpConstant.RETURN_SUCESS)) {
						UiUtils.showToast(this, "删除好友成功！");
						// Closes the detail screen after a successful delete, so the user does not
						// stay on a contact that is gone.
						finish();
					} else {
						UiUtils.showToast(this, "删除好友失败，请重新再试！");
					}
				} else if (index == 6) {
					// The phone-location reply nests a second JSON string in its result field,
					// which is parsed again. For example, province "A" and city "B" display as
					// "A省B市".
					JuHeModel mJuHeModel = JSONObject.parseObject(result, JuHeModel.class);
					if (mJuHeModel.getResultcode().equals("200")) {
						JuHeModel model = JSONObject.parseObject(mJuHeModel.getResult(), JuHeModel.class);
						minute_location_tv.setText(model.getProvince() + "省" + model.getCity() + "市");
					}
				}
			}
		} catch (Exception e) {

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
		// The root is inflated without a parent; BaseActivity receives it as the screen content.
		return mInflater.inflate(R.layout.minute_activity_layout, null);
	}

	@Override
	protected void findViews() {
		mMainTv.setText("详细资料");
		// Any exception below stops the remaining setup, including the account and location
		// lookups.
		try {
			minute_location_tv = (TextView) findId(R.id.minute_location_tv);
			minute_delete_llyt = (LinearLayout) findViewById(R.id.minute_delete_llyt);
			minute_delete_llyt.setOnClickListener(clickListener);
			minute_icon_iv = (CircleView) findViewById(R.id.minute_icon_iv);
			minute_name_tv = (TextView) findViewById(R.id.minute_name_tv);
			mRightTv.setTextColor(Color.WHITE);
			minute_phone_tv = (TextView) findViewById(R.id.minute_phone_tv);
			minute_add_tv = (TextView) findViewById(R.id.minute_add_tv);

			minute_phone_llyt = (LinearLayout) findViewById(R.id.minute_phone_llyt);
			minute_add_llyt = (LinearLayout) findViewById(R.id.minute_add_llyt);
			minute_chat_llyt = (LinearLayout) findViewById(R.id.minute_chat_llyt);

			minute_add_tv.setOnClickListener(clickListener);
			minute_phone_llyt.setOnClickListener(clickListener);
			minute_chat_llyt.setOnClickListener(clickListener);

			menuDefaultView = mInflater.inflate(R.layout.minute_add_menu_layout, null);
			Button bt_sel_picture = (Button) menuDefaultView.findViewById(R.id.bt_sel_picture);
			bt_sel_picture.setOnClickListener(clickListener);
			Button bt_cancle = (Button) menuDefaultView.findViewById(R.id.bt_cancle);
			bt_cancle.setOnClickListener(clickListener);

			// The "type" extra picks the data source. "10" reads a SortModel and shows the add row
			// while hiding delete and chat. "9" reads a FriendModel and shows delete and chat. Any
			// other value reads a FriendModel and shows chat but not delete.
			type = getIntent().getStringExtra("type");
			if (type.equals("10")) {
				mSortModel = (SortModel) getIntent().getSerializableExtra(SortModel.class.getName());
				minute_delete_llyt.setVisibility(View.GONE);
				try {
					Bitmap bm = BitmapFactory.decodeFile(mSortModel.getUriPath());
					minute_icon_iv.setImageBitmap(bm);
				} catch (Exception e) {
					e.printStackTrace();
				}
				minute_name_tv.setText(mSortModel.getName());
				minute_phone_tv.setText(mSortModel.getMobile());
				minute_chat_llyt.setVisibility(View.GONE);
				minute_add_llyt.setVisibility(View.VISIBLE);
				minute_icon_iv.setImageBitmap(Utils.getBitmap(mSortModel.getBitmapBytes()));
			} else if (type.equals("9")) {
				minute_delete_llyt.setVisibility(View.VISIBLE);
				mFriendModel = (FriendModel) getIntent().getSerializableExtra(FriendModel.class.getName());
				minute_chat_llyt.setVisibility(View.VISIBLE);
				minute_add_llyt.setVisibility(View.GONE);
				// The full avatar URL is kept in an application-wide static field for use outside
				// this activity.
				BaseApplication.otherPic = HttpConstant.jsonHeadImgUrl + mFriendModel.getPic();
				mBitmapUtils.display(minute_icon_iv, HttpConstant.jsonHeadImgUrl + mFriendModel.getPic());
				minute_name_tv.setText(mFriendModel.getNick());
				minute_phone_tv.setText(mFriendModel.getMobile());
			} else {
				minute_delete_llyt.setVisibility(View.GONE);
				mFriendModel = (FriendModel) getIntent().getSerializableExtra(FriendModel.class.getName());
				BaseApplication.otherPic = HttpConstant.jsonHeadImgUrl + mFriendModel.getPic();
				minute_chat_llyt.setVisibility(View.VISIBLE);
				minute_add_llyt.setVisibility(View.GONE);
				mBitmapUtils.display(minute_icon_iv, HttpConstant.jsonHeadImgUrl + mFriendModel.getPic());
				minute_name_tv.setText(mFriendModel.getNick());
				minute_phone_tv.setText(mFriendModel.getMobile());
			}
			// The phone is read back from the text view so that both model types feed the same
			// lookups. For example, "138 0000 0000" becomes "13800000000".
			final String phone = minute_phone_tv.getText().toString().replaceAll(" ", "");
			RequestParams requestPar = new RequestParams();
			requestPar.addBodyParameter("mobileCode", phone);
			requestPar.addBodyParameter("userId", "");
			// This reply sets account and starts requestAccountData to refresh the avatar. On
			// failure nothing happens, account stays null, and the chat button then shows the
			// server-error toast.
			mHttpUtils.send(HttpMethod.GET, HttpConstant.GET_ACCOUNT + "?mobile=" + phone, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {

				}

				@Override
				public void onSuccess(ResponseInfo<String> info) {
					BaseModel mBaseModel = JSONObject.parseObject(info.result, BaseModel.class);
					account = mBaseModel.getResultCode();
					requestAccountData(account);
				}
			});
			// Sets index to 6, so the location reply is handled in initDataOnSuccess.
			reqeustJuHe(phone, HttpConstant.juHeAppId);
		} catch (Exception e) {
		}
	}

	private void reqeustJuHe(String phone, String key) {
		// index is set only when the network is available; otherwise it keeps its previous value.
		if (NetWorkUtil.isNetworkAvailable(this)) {
			index = 6;
			initDataGet(HttpConstant.juHeUrl, new String[] { "phone", "key" }, new String[] { phone, key });
		} else {
			UiUtils.showToast(this, getResources().getString(R.string.net_error));
		}
	}

	private void showSelPicMenu(View v) {
		// The popup is created once and then reused for every later call.
		if (menu_popupWindow == null) {
			menu_popupWindow = new PopupWindow(menuDefaultView, WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
		}
		menu_popupWindow.setFocusable(true);
		// Outside touches together with a background drawable let a tap outside the popup dismiss
		// it. bt_cancle is the other way to close it.
		menu_popupWindow.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(55000000);
		menu_popupWindow.setBackgroundDrawable(dw);
		menu_popupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/** 判断是否已经是好友 **/
	private void requestCheckFriend(String token, String mobile) {
		// index is set before the network check, so it becomes 0 even when no request is sent.
		index = 0;
		if (NetWorkUtil.isNetworkAvailable(this)) {
			initDataGet(HttpConstant.FRIEND_CHECK, new String[] { "token", "mobile" }, new String[] { token, mobile });
		} else {
			UiUtils.showToast(this, getResources().getString(R.string.net_error));
		}
	}

	/** 根据手机号获取账号 **/
	private void requestGetAccount(String mobile) {
		index = 2;
		if (NetWorkUtil.isNetworkAvailable(this)) {
			// Goes through initDataGet, so the reply is handled in the index 2 branch, which
			// continues the add-friend chain.
			initDataGet(HttpConstant.GET_ACCOUNT, new String[] { "mobile" }, new String[] { mobile });
		} else {
			UiUtils.showToast(this, getResources().getString(R.string.net_error));
		}
	}

	/** 直接发送添加好友消息 **/
	private void requestAddMessageFriend(String token, String account) {
		// No HTTP request is made here: the add request goes out as an AIMessage through
		// WormImService.
		index = 4;
		if (NetWorkUtil.isNetworkAvailable(this)) {
			AIMessage mAiMessage = new AIMessage();
			mAiMessage.setType(AIMessageType.GET_ADD_FRIENDS);
			// Integer.parseInt throws on a non-numeric account or BaseApplication.account. When
			// this method is called from initDataOnSuccess, that catch absorbs the exception and
			// no message is sent.
			mAiMessage.setReceiver(Integer.parseInt(account));
			mAiMessage.setSender(Integer.parseInt(BaseApplication.account));
			mAiMessage.setSenderNick(BaseApplication.nickName);
			Logs.i(Integer.parseInt(BaseApplication.account) + ".........");
			WormImService.sendMessageObject(mAiMessage);
			// Confirms only that the message was handed to WormImService, not that the other side
			// received it.
			UiUtils.showToast(this, "添加好友信息发送成功！");
		} else {
			UiUtils.showToast(this, getResources().getString(R.string.net_error));
		}
	}

	/** 邀请好友 **/
	private void requestInviteFriend(String token, String mobile) {
		index = 1;
		if (NetWorkUtil.isNetworkAvailable(this)) {
			// The invite result is handled in the index 1 branch, which shows a success or failure
			// toast.
			initDataGet(HttpConstant.FRIEND_INVITE, new String[] { "token", "mobile" }, new String[] { token, mobile });
		} else {
			UiUtils.showToast(this, getResources().getString(R.string.net_error));
		}
	}

	/** 根据账号查询好友信息来获取头像--缓存 **/
	private void requestAccountData(String account) {
		try {
			if (NetWorkUtil.isNetworkAvailable(this)) {
				Logs.i(HttpConstant.GET_USER + "?account=" + account);
				// Uses mHttpUtils directly instead of initDataGet, so index is left unchanged and
				// the reply is handled inline.
				mHttpUtils.send(HttpMethod.GET, HttpConstant.GET_USER + "?account=" + account, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						if (info.result != null) {
							BaseModel mBaseModel = JSONObject.parseObject(info.result, BaseModel.class);
							if (mBaseModel.getCode().equals(HttpConstant.RETURN_SUCESS)) {
								if (mBaseModel.getResultCode() != null) {
									// The parsed profile is stored in an application-wide static
									// field, and its picture replaces the avatar shown from the
									// intent.
									BaseApplication.oUserModel = JSONObject.parseObject(mBaseModel.getResultCode(), UserModel.class);
									mBitmapUtils.display(minute_icon_iv, HttpConstant.jsonHeadImgUrl + BaseApplication.oUserModel.getPic());
								}
							}
						}
					}
				});
			} else {
				UiUtils.showToast(this, getResources().getString(R.string.net_error));
			}
		} catch (Exception e) {
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent mIntent = new Intent();
			switch (msg.what) {
			case 1: {
				VoipModel mVoipModels = (VoipModel) msg.obj;
				if (mVoipModels.getStatusCode().equals("000000")) {
					mQureyModel = JSONObject.parseObject(mVoipModels.getSubAccount(), VoipSubAccountModel.class);
					mIntent.setClass(MinuteActivity.this, WormCallOutActivity.class);
					mIntent.putExtra("mode", "voip_talk");
					mIntent.putExtra("VoIPInput", mQureyModel.getVoipAccount());
					mIntent.putExtra("voip_name", minute_name_tv.getText().toString());
					startActivity(mIntent);
				}
				break;
			}
			case 2: {
				VoipModel mVoipModel = (VoipModel) msg.obj;
				if (mVoipModel.getStatusCode().equals("000000")) {
					mQureyModel = JSONObject.parseObject(mVoipModel.getSubAccount(), VoipSubAccountModel.class);
					mIntent.setClass(MinuteActivity.this, WormCallOutActivity.class);
					mIntent.putExtra("mode", "voip_talk");
					mIntent.putExtra("VoIPInput", mQureyModel.getVoipAccount());
					mIntent.putExtra("voip_name", minute_name_tv.getText().toString());
					startActivity(mIntent);
				}
				break;
			}
			case 3:
				UiUtils.showToast(MinuteActivity.this, "服务器异常，请重新登陆！");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * A single listener serves the detail rows and the popup buttons.
	 */
	OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent mIntent = new Intent();
			// Refreshing phoneStr and BaseApplication.phone before the switch means every branch
			// uses the phone currently on screen.
			phoneStr = minute_phone_tv.getText().toString().replaceAll(" ", "");
			BaseApplication.phone = phoneStr;
			switch (v.getId()) {
			case R.id.minute_phone_llyt:
				// A call starts only when the SDK reports a connected state. Otherwise the SDK is
				// initialised and the user has to tap again.
				if (SDKCoreHelper.getConnectState() == Connect.SUCCESS) {
					requestSubAccount(HttpConstant.APPId, phoneStr);
				} else {
					try {
						SDKCoreHelper.init(MinuteActivity.this);
					} catch (Exception e) {
					}
				}
				break;
			case R.id.minute_add_tv:
				requestCheckFriend(BaseApplication.token, phoneStr);
				break;
			case R.id.minute_chat_llyt:
				// account is null until a GET_ACCOUNT reply arrives, for example when the lookup
				// in findViews failed or has not finished.
				if (account == null) {
					UiUtils.showToast(MinuteActivity.this, "服务器异常，请重新登陆！");
				} else {
					mIntent.setClass(MinuteActivity.this, WormChatActivity.class);
					mIntent.putExtra("receiver", Integer.parseInt(account));
					mIntent.putExtra("mobile", phoneStr);
					mIntent.putExtra("nickName", minute_name_tv.getText().toString().trim());
					startActivity(mIntent);
				}
				break;
			case R.id.minute_delete_llyt:
				// Looks up the account again from the phone, then sets index to 5 and sends
				// FRIEND_DEL. The reply is handled in the matching branch of initDataOnSuccess,
				// which closes the screen on success.
				mHttpUtils.send(HttpMethod.GET, HttpConstant.GET_ACCOUNT + "?mobile=" + phoneStr, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						BaseModel mBaseModel = JSONObject.parseObject(info.result, BaseModel.class);
						account = mBaseModel.getResultCode();
						index = 5;
						initDataGet(HttpConstant.FRIEND_DEL, new String[] { "token", "account" }, new String[] { BaseApplication.token, account });
					}
				});
				break;
			case R.id.bt_cancle:
				// The popup is created only in showSelPicMenu, so menu_popupWindow is null until
				// that method has run.
				menu_popupWindow.dismiss();
				break;
			default:
				break;
			}
		}
	};

	/** 获取人的子账号 **/
	private void requestSubAccount(final String appId, final String friendlyName) {
		// The HTTP posts run on a new thread, and the phone number serves as the sub-account's
		// friendly name.
		final Intent mIntent = new Intent();
		if (NetWorkUtil.isNetworkAvailable(this)) {
			final HttpUtils mUtils = new HttpUtils();
			final JSONObject param = new JSONObject();
			param.put("appId", appId);
			param.put("friendlyName", friendlyName);

			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						String qureyStr = mUtils.postHttpJsonStrs(HttpConstant.querySubAccoutnByName + HttpConstant.getSigParamStr(), param);
						VoipModel mVoipModels = JSONObject.parseObject(qureyStr, VoipModel.class);
						// A missing sub-account can arrive as null, an empty string or the text
						// "null"; all three count as absent.
						if (mVoipModels.getSubAccount() == null || mVoipModels.getSubAccount().equals("") || mVoipModels.getSubAccount().equals("null")) {
							String addStr = mUtils.postHttpJsonStrs(HttpConstant.subAccounts + HttpConstant.getSigParamStr(), param);
							VoipModel mVoipModel = JSONObject.parseObject(addStr, VoipModel.class);
							if (mVoipModel.getSubAccount() != null && !mVoipModel.getSubAccount().equals("") && !mVoipModel.getSubAccount().equals("null")) {
								// The call screen opens only when a sub-account is present and the
								// status code equals "000000"; otherwise the thread ends without
								// telling the user.
								if (mVoipModel.getStatusCode().equals("000000")) {
									mQureyModel = JSONObject.parseObject(mVoipModel.getSubAccount(), VoipSubAccountModel.class);
									mIntent.setClass(MinuteActivity.this, WormCallOutActivity.class);
									mIntent.putExtra("mode", "voip_talk");
									mIntent.putExtra("VoIPInput", mQureyModel.getVoipAccount());
									mIntent.putExtra("voip_name", minute_name_tv.getText().toString());
									startActivity(mIntent);
								}
							}
						} else {
							if (mVoipModels.getStatusCode().equals("000000")) {
								mQureyModel = JSONObject.parseObject(mVoipModels.getSubAccount(), VoipSubAccountModel.class);
								mIntent.setClass(MinuteActivity.this, WormCallOutActivity.class);
								mIntent.putExtra("mode", "voip_talk");
								mIntent.putExtra("VoIPInput", mQureyModel.getVoipAccount());
								mIntent.putExtra("voip_name", minute_name_tv.getText().toString());
								startActivity(mIntent);
							}
						}
					} catch (Exception e) {
						// Any failure while querying, creating or parsing logs out of the SDK and
						// initialises it again, so the next tap on the phone row reconnects first.
						SDKCoreHelper.logout();
						SDKCoreHelper.init(MinuteActivity.this);
					}
				}
			}).start();
		} else {
			// Without a network, no thread is started and only the network-error toast is shown.
			UiUtils.showToast(this, getResources().getString(R.string.net_error));
		}
	}
}
