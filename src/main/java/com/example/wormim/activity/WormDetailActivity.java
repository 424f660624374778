/*
 * Shows the chat-detail screen for one conversation partner, whose id arrives as the int extra
 * "receiver". findViews fills the header with the current user's avatar and nickname from
 * BaseApplication.oUserModel and wires four rows. Search and pictures open WormRecordActivity and
 * WormPicActivity with the same extra, the pin icon toggles isTop and posts it to the FRIEND_TOP
 * endpoint, and clear opens a bottom popup that deletes the stored SendMessageModel rows. The
 * server reply comes back through initDataOnSuccess, which picks its toast from isTop as it stands
 * after the tap.
 */
package com.example.wormim.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.wormim.R;
import com.example.wormim.application.BaseApplication;
import com.example.wormim.base.BaseActivity;
import com.example.wormim.base.BaseModel;
import com.example.wormim.engine.HttpConstant;
import com.example.wormim.model.SendMessageModel;
import com.example.wormim.utils.NetWorkUtil;
import com.example.wormim.utils.UiUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

/***
 * @category 聊天详情
 */
public class WormDetailActivity extends BaseActivity {
	private ImageView worm_detail_top_iv;
	private ImageView worm_detail_icon_iv;
	private TextView worm_detail_nick_tv;
	// 清空聊天记录
	private RelativeLayout worm_detail_clear_rlyt;
	// 查找聊天内容
	private RelativeLayout worm_detail_message_rlyt;
	// 全部聊天图片
	private RelativeLayout worm_detail_pic_rlyt;
	private PopupWindow menu_popupWindow;
	private View menuDefaultView;
	private LinearLayout wormim_cancel_chat_llyt;
	private LinearLayout wormim_sure_chat_llyt;
	/**
	 * The receiver extra as text, so 42 becomes "42" and a missing extra becomes "-1". It is the
	 * account sent with the pin request and the sender value matched when clearing.
	 */
	private String receiver;
	/**
	 * 1 means pinned and 0 means not pinned. It starts at 0 each time the screen opens and is sent
	 * as the request's "action" value.
	 */
	private int isTop = 0;

	@Override
	protected void initDataOnSuccess(String result) {
		if (result != null) {
			BaseModel mBaseModel = JSONObject
					.parseObject(result, BaseModel.class);
			// Only a code equal to RETURN_SUCESS gives a toast; other codes and a null result stay
			// silent. The message follows isTop, which the click handler flipped before sending.
			if (mBaseModel.getCode().equals(HttpConstant.RETURN_SUCESS)) {
				if (isTop == 0) {
					UiUtils.showToast(this, "取消置顶成功！");
				} else {
					UiUtils.showToast(this, "置顶成功！");
				}
			}
		}
	}

	@Override
	protected void initDataOnFailure(String failure) {

	}

	@Override
	protected void initDataOnStart() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected View setContentView() {
		return mInflater.inflate(R.layout.worm_detail_activity_layout, null);
	}

	@Override
	protected void findViews() {
		mMainTv.setText("聊天详情");
		worm_detail_clear_rlyt = (RelativeLayout) findViewById(R.id.worm_detail_clear_rlyt);
		worm_detail_message_rlyt = (RelativeLayout) findViewById(R.id.worm_detail_message_rlyt);
		worm_detail_pic_rlyt = (RelativeLayout) findViewById(R.id.worm_detail_pic_rlyt);
		worm_detail_top_iv = (ImageView) findViewById(R.id.worm_detail_top_iv);
		worm_detail_icon_iv = (ImageView) findViewById(R.id.worm_detail_icon_iv);
		worm_detail_nick_tv = (TextView) findViewById(R.id.worm_detail_nick_tv);
		receiver = getIntent().getIntExtra("receiver", -1) + "";
		worm_detail_clear_rlyt.setOnClickListener(detailClickListener);
		worm_detail_message_rlyt.setOnClickListener(detailClickListener);
		worm_detail_pic_rlyt.setOnClickListener(detailClickListener);
		worm_detail_top_iv.setOnClickListener(detailClickListener);
		// The header shows the logged-in user's own picture and nickname. The picture URL is built
		// by appending getPic() to jsonHeadImgUrl.
		mBitmapUtils.display(worm_detail_icon_iv, HttpConstant.jsonHeadImgUrl
				+ BaseApplication.oUserModel.getPic());
		worm_detail_nick_tv.setText(BaseApplication.oUserModel.getNick());
		
	}

	View.OnClickListener detailClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent mIntent = new Intent();
			switch (v.getId()) {
			case R.id.worm_detail_clear_rlyt:
				showClearChatMenu(v);
				break;
			case R.id.worm_detail_message_rlyt:
				mIntent.setClass(WormDetailActivity.this,
						WormRecordActivity.class);
				mIntent.putExtra("receiver", getIntent().getIntExtra(
						"receiver", -1));
				startActivity(mIntent);
				break;
			case R.id.worm_detail_pic_rlyt:
				mIntent.setClass(WormDetailActivity.this, WormPicActivity.class);
				mIntent.putExtra("receiver", getIntent().getIntExtra(
						"receiver", -1));
				startActivity(mIntent);
				break;
			case R.id.worm_detail_top_iv:
				// The icon and isTop flip before the request is sent, so the new state is shown
				// whether or not the request goes out.
				if (isTop == 1) {
					worm_detail_top_iv
							.setBackgroundResource(R.drawable.worm_detail_nonaml_bg);
					isTop = 0;
				} else {
					worm_detail_top_iv
							.setBackgroundResource(R.drawable.worm_detail_top_bg);
					isTop = 1;
				}
				// Sends the new state, so pinning sends action "1" and unpinning sends "0".
				requestData(BaseApplication.token, receiver, isTop + "");
				break;
			}
		}
	};

	/**
	 * Without a network only an error toast is shown. With one, initDataGet sends three
	 * parameters, pairing each name with the value at the same index.
	 */
	private void requestData(String token, String account, String action) {
		// token,account,action
		if (NetWorkUtil.isNetworkAvailable(this)) {
			initDataGet(HttpConstant.FRIEND_TOP, new String[] { "token",
					"account", "action" }, new String[] { token, account,
					action });
		} else {
			UiUtils.showToast(this, getResources()
					.getString(R.string.net_error));
		}
	}

	private void showClearChatMenu(View v) {
		menuDefaultView = mInflater.inflate(R.layout.wormim_clear_chat, null);
		wormim_cancel_chat_llyt = (LinearLayout) menuDefaultView
				.findViewById(R.id.wormim_cancel_chat_llyt);
		wormim_sure_chat_llyt = (LinearLayout) menuDefaultView
				.findViewById(R.id.wormim_sure_chat_llyt);
		// The popup window is built on the first tap and reused afterwards. Because it is
		// focusable and outside-touchable with a background set, touching outside it dismisses it.
		if (menu_popupWindow == null) {
			menu_popupWindow = new PopupWindow(menuDefaultView,
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
		menu_popupWindow.setFocusable(true);
		menu_popupWindow.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(55000000);
		menu_popupWindow.setBackgroundDrawable(dw);
		// Anchored at the bottom of the window, centred horizontally, with no offset.
		menu_popupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		wormim_cancel_chat_llyt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel only dismisses the popup and touches no data.
				if (menu_popupWindow.isShowing()) {
					menu_popupWindow.dismiss();
				}
			}
		});
		wormim_sure_chat_llyt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Rows of both directions are matched, receiver or sender being the extra as
					// text, which is "-1" when it is absent. With no rows, the tap neither deletes
					// nor closes the popup.
					long conut = mDbUtils
							.count(Selector.from(SendMessageModel.class)
									.where("receiver", "=",
											getIntent().getIntExtra(
													"receiver", -1) + "")
									.or("sender", "=", receiver));
					if (conut != 0) {
						WhereBuilder whereBuilder = WhereBuilder.b("receiver",
								"=",
								getIntent().getIntExtra("receiver", -1) + "")
								.or("sender", "=", receiver);
						// Deletes with the same two-way condition used for the count, then
						// confirms with a toast and closes the popup.
						mDbUtils.delete(SendMessageModel.class, whereBuilder);
						UiUtils.showToast(WormDetailActivity.this, "清除聊天记录成功！");
						if (menu_popupWindow.isShowing()) {
							menu_popupWindow.dismiss();
						}
					}
				} catch (DbException e) {
					// A database error is only logged, and the popup stays open.
					e.printStackTrace();
				}
			}
		});
	}
}
