/*
 * Lists pending friend requests and lets the user accept them. findViews builds the adapter and
 * fetches FRIEND_CHECK once with the session token, and initDataOnSuccess replaces the list with
 * the server's array. Each row's accept icon posts the requester's account to FRIEND_UPDATE. A
 * successful accept removes that entry from mRequestList locally instead of reloading the list.
 */
package com.example.wormim.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.example.wormim.R;
import com.example.wormim.adapter.ViewAdapter;
import com.example.wormim.application.BaseApplication;
import com.example.wormim.base.BaseActivity;
import com.example.wormim.base.BaseModel;
import com.example.wormim.base.BaseViewHolder;
import com.example.wormim.engine.HttpConstant;
import com.example.wormim.model.FriendModel;
import com.example.wormim.utils.NetWorkUtil;
import com.example.wormim.utils.UiUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/***
 * @category 新的朋友：发给我的加好友请求，点同意加为好友
 */
public class WormNewFriendActivity extends BaseActivity {
	private ListView wormim_new_listview;
	/**
	 * Shared by the adapter and the accept callback. Removing an entry after an accept changes the
	 * rows shown only while this is the same list object the adapter holds.
	 */
	private List<FriendModel> mRequestList = new ArrayList<FriendModel>();
	private ViewAdapter<FriendModel> mNewFriendAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected View setContentView() {
		return mInflater.inflate(R.layout.womrim_new_friend_activity_layout, null);
	}

	@Override
	protected void initDataOnStart() {
	}

	/**
	 * resultCode 是请求加我为好友的用户数组（account、nick、mobile、pic）
	 */
	@Override
	protected void initDataOnSuccess(String result) {
		try {
			if (result != null) {
				BaseModel mBaseModel = JSONObject.parseObject(result, BaseModel.class);
				if (mBaseModel.getCode().equals(HttpConstant.RETURN_SUCESS)) {
					List<FriendModel> list = JSONObject.parseArray(
							mBaseModel.getResultCode(), FriendModel.class);
					if (list != null) {
						// Both references are swapped together, so a later accept removes the
						// entry from the list the adapter is actually displaying.
						mRequestList = list;
						mNewFriendAdapter.setData(list);
					}
					mNewFriendAdapter.notifyDataSetChanged();
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void initDataOnFailure(String failure) {
	}

	@Override
	protected void findViews() {
		mMainTv.setText("新的朋友");
		wormim_new_listview = (ListView) findViewById(R.id.wormim_new_listview);
		mNewFriendAdapter = new ViewAdapter<FriendModel>(this, mRequestList,
				R.layout.wormim_new_friend_item_layout) {
			@Override
			public void convert(BaseViewHolder viewHolder, final FriendModel mFriendModel) {
				mBitmapUtils.display(viewHolder.getView(R.id.worm_dialog_icon_iv),
						HttpConstant.jsonHeadImgUrl + mFriendModel.getPic());
				viewHolder.setText(R.id.worm_dialog_name_tv, mFriendModel.getNick());
				viewHolder.setText(R.id.worm_dialog_mobile_tv, mFriendModel.getMobile());
				viewHolder.getView(R.id.worm_dialog_sure_iv).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						requestAgreeFriend(BaseApplication.token, mFriendModel);
					}
				});
			}
		};
		wormim_new_listview.setAdapter(mNewFriendAdapter);
		// Fetched only once here, not in onResume, so the list is not refreshed when the screen
		// comes back.
		requestNewFriend(BaseApplication.token);
	}

	/** 查询加好友的请求 */
	private void requestNewFriend(String token) {
		if (NetWorkUtil.isNetworkAvailable(this)) {
			initDataGet(HttpConstant.FRIEND_CHECK, new String[] { "token" },
					new String[] { token });
		} else {
			UiUtils.showToast(this, getResources().getString(R.string.net_error));
		}
	}

	/** 同意加好友，成功后从列表里去掉这个请求 */
	private void requestAgreeFriend(String token, final FriendModel mFriendModel) {
		if (NetWorkUtil.isNetworkAvailable(this)) {
			RequestParams requestParma = new RequestParams();
			requestParma.addBodyParameter("token", token);
			requestParma.addBodyParameter("account", mFriendModel.getAccount());
			mHttpUtils.send(HttpRequest.HttpMethod.POST, HttpConstant.FRIEND_UPDATE,
					requestParma, new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException error, String msg) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								BaseModel mBaseModel = JSONObject.parseObject(
										responseInfo.result, BaseModel.class);
								// Only a success code removes the row; an error code or an
								// unparsable reply leaves it, so the user can tap again.
								if (mBaseModel.getCode().equals(HttpConstant.RETURN_SUCESS)) {
									UiUtils.showToast(WormNewFriendActivity.this, "同意添加好友");
									// Removes the very object bound to the row, which came from
									// mRequestList.
									mRequestList.remove(mFriendModel);
									mNewFriendAdapter.notifyDataSetChanged();
								}
							} catch (Exception e) {
							}
						}
					});
		} else {
			UiUtils.showToast(this, getResources().getString(R.string.net_error));
		}
	}
}
