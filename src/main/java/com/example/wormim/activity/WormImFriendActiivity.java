/*
 * Shows the user's friends from the server. findViews sets up the list and adapter, and each
 * onResume requests FRIEND_LIST with the session token, so the list is fetched again whenever the
 * screen returns. initDataOnSuccess parses a reply of the common BaseModel shape, swaps the new
 * list into both mFriendList and the adapter, and updates the count. Tapping a row opens
 * MinuteActivity with that friend.
 */
package com.example.wormim.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.List;

/***
 * @category 我的好友：服务器上的好友列表，点一个好友看详细资料
 */
public class WormImFriendActiivity extends BaseActivity {
	private ListView wormim_listview;
	// 好友个数
	private TextView wormim_friend_num_tv;
	/**
	 * Starts empty so the adapter built in findViews has a list. It is read by the click handler,
	 * so it must stay the same list the adapter shows.
	 */
	private List<FriendModel> mFriendList = new ArrayList<FriendModel>();
	private ViewAdapter<FriendModel> mFriendAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected View setContentView() {
		return mInflater.inflate(R.layout.wormim_friend_activity_layout, null);
	}

	@Override
	protected void initDataOnStart() {
	}

	/**
	 * resultCode 是好友数组（account、nick、mobile、pic）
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
						// The field and the adapter are pointed at the new list together, keeping
						// click positions in step with the rows shown. A null list keeps the old
						// data, and the count still shows its size.
						mFriendList = list;
						mFriendAdapter.setData(list);
					}
					wormim_friend_num_tv.setText(mFriendList.size() + "位好友");
					mFriendAdapter.notifyDataSetChanged();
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
		mMainTv.setText("好友列表");
		wormim_listview = (ListView) findViewById(R.id.wormim_listview);
		wormim_friend_num_tv = (TextView) findViewById(R.id.wormim_friend_num_tv);
		mFriendAdapter = new ViewAdapter<FriendModel>(this, mFriendList, R.layout.item) {
			@Override
			public void convert(BaseViewHolder viewHolder, FriendModel mFriendModel) {
				// 好友列表不分字母组
				viewHolder.getView(R.id.catalog).setVisibility(View.GONE);
				viewHolder.setText(R.id.title, mFriendModel.getNick());
				// The avatar path is relative to HttpConstant.jsonHeadImgUrl.
				mBitmapUtils.display(viewHolder.getView(R.id.sort_icon_iv),
						HttpConstant.jsonHeadImgUrl + mFriendModel.getPic());
			}
		};
		wormim_listview.setAdapter(mFriendAdapter);
		wormim_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent mIntent = new Intent(WormImFriendActiivity.this,
						MinuteActivity.class);
				mIntent.putExtra("type", "9");// 9代表好友的跳转
				// The position indexes mFriendList directly, which works because this list has no
				// header row.
				mIntent.putExtra(FriendModel.class.getName(), mFriendList.get(position));
				startActivity(mIntent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Requesting here rather than once in findViews re-fetches the list each time the screen
		// comes back to the front.
		requestFriendList(BaseApplication.token);
	}

	private void requestFriendList(String token) {
		if (NetWorkUtil.isNetworkAvailable(this)) {
			initDataGet(HttpConstant.FRIEND_LIST, new String[] { "token" },
					new String[] { token });
		} else {
			UiUtils.showToast(this, getResources().getString(R.string.net_error));
		}
	}
}
