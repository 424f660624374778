package com.example.wormim.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.wormim.R;
import com.example.wormim.application.BaseApplication;
import com.example.wormim.base.BaseActivity;
import com.example.wormim.base.BaseModel;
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
	private List<FriendModel> mRequestList = new ArrayList<FriendModel>();
	private NewFriendAdapter mNewFriendAdapter;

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
				if (mBaseModel.getCode().equals("10000")) {
					List<FriendModel> list = JSONObject.parseArray(
							mBaseModel.getResultCode(), FriendModel.class);
					if (list != null) {
						mRequestList = list;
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
		mNewFriendAdapter = new NewFriendAdapter();
		wormim_new_listview.setAdapter(mNewFriendAdapter);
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
								if (mBaseModel.getCode().equals("10000")) {
									UiUtils.showToast(WormNewFriendActivity.this, "同意添加好友");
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

	/** 请求行：头像、昵称、电话、同意 */
	class NewFriendAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mRequestList.size();
		}

		@Override
		public Object getItem(int position) {
			return mRequestList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NewFriendViewHolder mHolder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.wormim_new_friend_item_layout, null);
				mHolder = new NewFriendViewHolder();
				mHolder.worm_dialog_icon_iv = (ImageView) convertView
						.findViewById(R.id.worm_dialog_icon_iv);
				mHolder.worm_dialog_name_tv = (TextView) convertView
						.findViewById(R.id.worm_dialog_name_tv);
				mHolder.worm_dialog_mobile_tv = (TextView) convertView
						.findViewById(R.id.worm_dialog_mobile_tv);
				mHolder.worm_dialog_sure_iv = (ImageView) convertView
						.findViewById(R.id.worm_dialog_sure_iv);
				convertView.setTag(mHolder);
			} else {
				mHolder = (NewFriendViewHolder) convertView.getTag();
			}
			final FriendModel mFriendModel = mRequestList.get(position);
			mBitmapUtils.display(mHolder.worm_dialog_icon_iv, HttpConstant.jsonHeadImgUrl
					+ mFriendModel.getPic());
			mHolder.worm_dialog_name_tv.setText(mFriendModel.getNick());
			mHolder.worm_dialog_mobile_tv.setText(mFriendModel.getMobile());
			mHolder.worm_dialog_sure_iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					requestAgreeFriend(BaseApplication.token, mFriendModel);
				}
			});
			return convertView;
		}
	}

	class NewFriendViewHolder {
		ImageView worm_dialog_icon_iv;
		TextView worm_dialog_name_tv;
		TextView worm_dialog_mobile_tv;
		ImageView worm_dialog_sure_iv;
	}
}
