/*
 * Shows the signed-in user's recent contacts, built from locally stored SendMessageModel rows
 * grouped into one row per contact mobile. findViews runs the query into mDbmodelList, and both
 * RecentAdapter and the item-click listener read that shared list by position. Tapping a row opens
 * MinuteActivity with a FriendModel built from that row. Tapping a row's icon deletes every stored
 * message for that mobile, reruns the same query and rebinds the list. BaseActivity supplies the
 * layout hooks, mInflater, mMainTv and mDbUtils used here.
 */
package com.example.wormim.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.wormim.R;
import com.example.wormim.application.BaseApplication;
import com.example.wormim.base.BaseActivity;
import com.example.wormim.model.FriendModel;
import com.example.wormim.model.SendMessageModel;
import com.example.wormim.utils.DateUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

/**
 * 
 *  最近联系人
 */
public class RecentActivity extends BaseActivity {
	private ListView recent_listview;
	private RecentAdapter mRecentAdapter;
	/**
	 * Holds the current query result; the adapter, the click listener and the icon handler all
	 * index into it, and the icon handler replaces it after each delete.
	 */
	private List<DbModel> mDbmodelList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initDataOnSuccess(String result) {}
	@Override
	protected void initDataOnStart() {}
	@Override
	protected void initDataOnFailure(String failure) {}

	/** 布局 */
	@Override
	protected View setContentView() {
		return mInflater.inflate(R.layout.recent_activity_layout, null);
	}

	/** 初始化控件 */
	@Override
	protected void findViews() {
		mMainTv.setText("最近联系人");
		recent_listview = (ListView) findViewById(R.id.recent_listview);
		
		try {
			// Extra condition that drops rows stored with an empty mobile, so no blank contact
			// appears.
			WhereBuilder where = WhereBuilder.b("mobile", "!=", "");
			// Keeps rows whose mobile is not the user's own and whose sender is the current
			// account, then groups by mobile so each contact yields one DbModel. For example, five
			// sent messages to one number and two to another give two list rows.
			mDbmodelList = mDbUtils.findDbModelAll(Selector.from(
					SendMessageModel.class)
					.select("id", "localType", "sender", "type", "receiver", "content",
							"sendTime", "picUrl", "nickName", "mobile", "isRecent")
					.where("mobile", "!=", BaseApplication.mobile)
					.and(where)
					.and("sender", "==", BaseApplication.account)
					.groupBy("mobile"));
			// The adapter is attached only when the query found rows, because getCount reads
			// mDbmodelList.size() directly; with no rows the list stays without an adapter.
			if (mDbmodelList != null && mDbmodelList.size() != 0) {
				mRecentAdapter = new RecentAdapter();
				recent_listview.setAdapter(mRecentAdapter);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

		recent_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				try {
					// The position indexes the current mDbmodelList, which the icon handler may
					// have replaced by a fresh query.
					DbModel mDbModel = mDbmodelList.get(position);
					FriendModel mFriendModel = new FriendModel();
					mFriendModel.setMobile(mDbModel.getString("mobile"));
					mFriendModel.setNick(mDbModel.getString("nickName"));
					// The row's receiver column becomes the friend's account, since these rows are
					// messages the user sent.
					mFriendModel.setAccount(mDbModel.getString("receiver"));
					mFriendModel.setPic(mDbModel.getString("pic"));

					Intent mIntent = new Intent(RecentActivity.this,
							MinuteActivity.class);
					mIntent.putExtra("type", "8");// 8代表最近联系人的跳转
					// The FriendModel travels under its class name as the extra key, so the
					// receiving screen must read it with the same key.
					mIntent.putExtra(FriendModel.class.getName(), mFriendModel);
					startActivity(mIntent);
				} catch (Exception e) {

				}
			}
		});
	}

	/**
	 * Copies only id, localType, mobile and isRecent from a grouped row into a new
	 * SendMessageModel; the other columns are not carried over.
	 */
	private SendMessageModel getSendMessageModel(DbModel model) {
		SendMessageModel mSendModel = new SendMessageModel();
		mSendModel.setId(model.getString("id"));
		mSendModel.setLocalType(model.getString("localType"));
		mSendModel.setMobile(model.getString("mobile"));
		mSendModel.setIsRecent(model.getString("isRecent"));
		return mSendModel;
	}

	/** 绑定item */
	class RecentAdapter extends BaseAdapter {
		/**
		 * One holder field shared by every getView call; it is reassigned on each call before any
		 * view is filled.
		 */
		RecentViewHodler mRecentViewHodler;

		@Override
		public int getCount() {
			return mDbmodelList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDbmodelList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			try {
				// Holder pattern: a new row inflates the layout and stores its looked-up views in
				// the tag, and a recycled row reads them back instead of calling findViewById
				// again.
				if (convertView == null) {
					convertView = mInflater
							.inflate(R.layout.recent_item_layout, null);
					mRecentViewHodler = new RecentViewHodler();
					mRecentViewHodler.recent_item_icon_iv = (ImageView) convertView
							.findViewById(R.id.recent_item_icon_iv);
					mRecentViewHodler.recent_item_name_tv = (TextView) convertView
							.findViewById(R.id.recent_item_name_tv);
					mRecentViewHodler.recent_item_phone_tv = (TextView) convertView
							.findViewById(R.id.recent_item_phone_tv);
					mRecentViewHodler.recent_item_time_tv = (TextView) convertView
							.findViewById(R.id.recent_item_time_tv);
					mRecentViewHodler.recent_item_llyt = (LinearLayout) convertView
							.findViewById(R.id.recent_item_llyt);
					convertView.setTag(mRecentViewHodler);
				} else {
					mRecentViewHodler = (RecentViewHodler) convertView.getTag();
				}

				mRecentViewHodler.recent_item_name_tv.setText(mDbmodelList.get(position).getString("nickName"));
				mRecentViewHodler.recent_item_phone_tv.setText(mDbmodelList.get(position).getString("mobile"));
				mRecentViewHodler.recent_item_time_tv.setText(DateUtils.str2YMDHM(mDbmodelList.get(position).getString("sendTime")));
				// A new listener is set on every bind, so a recycled icon always acts on the
				// position it currently shows.
				mRecentViewHodler.recent_item_icon_iv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							getSendMessageModel(mDbmodelList.get(position));
							WhereBuilder whereBuilder = WhereBuilder.b("mobile", "=", mDbmodelList.get(position).getString("mobile"));

							// Deletes all SendMessageModel rows with this mobile, not just the
							// grouped one, which removes the contact from the recent list
							// completely.
							mDbUtils.delete(SendMessageModel.class, whereBuilder);

							WhereBuilder where = WhereBuilder.b("mobile", "!=",
									"");
							// Reruns the same filtered, grouped query as findViews so the list
							// reflects the delete.
							mDbmodelList = mDbUtils
									.findDbModelAll(Selector
											.from(SendMessageModel.class)
											.select("id", "localType", "sender",
													"type", "receiver",
													"content", "sendTime", "picUrl",
													"nickName", "mobile",
													"isRecent")
											.where("mobile", "!=",BaseApplication.mobile)
											.and(where)
											.and("sender", "==", BaseApplication.account)
											.groupBy("mobile"));
							// On an empty result the existing adapter is only notified; otherwise
							// a new adapter is built and set on the list.
							if (mDbmodelList == null || mDbmodelList.size() == 0) {
								mRecentAdapter.notifyDataSetChanged();
							}else{
								mRecentAdapter = new RecentAdapter();
								recent_listview.setAdapter(mRecentAdapter);
							}
							
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
				});

			} catch (Exception e) {
			}
			return convertView;
		}
	}

	class RecentViewHodler {

		ImageView recent_item_icon_iv;
		TextView recent_item_name_tv;
		TextView recent_item_phone_tv;
		TextView recent_item_time_tv;
		LinearLayout recent_item_llyt;
	}
}
