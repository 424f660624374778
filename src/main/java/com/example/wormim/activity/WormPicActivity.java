/*
 * Builds a month-by-month gallery of the pictures in the local chat history with one contact.
 * findViews loads the conversation rows from the database and keeps only picture messages that
 * have data. It groups them by DateUtils.getYMonth of the send time into the parallel lists
 * mDateList and mPicList. The outer list shows one row per month, each holding a grid whose
 * adapter decodes the Base64 picture strings into bitmaps.
 */
package com.example.wormim.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.wormim.R;
import com.example.wormim.adapter.ViewAdapter;
import com.example.wormim.application.BaseApplication;
import com.example.wormim.base.BaseActivity;
import com.example.wormim.base.BaseViewHolder;
import com.example.wormim.model.SendMessageModel;
import com.example.wormim.utils.DateUtils;
import com.example.wormim.utils.Utils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.speedtong.sdk.platformtools.Base64;

import java.util.ArrayList;
import java.util.List;

/***
 * @category 全部聊天图片：和 "receiver" 的本地聊天记录里的图片，按月分组
 */
public class WormPicActivity extends BaseActivity {
	private ListView worm_pic_listview;
	// 每组的月份，如 "2015年3月"
	private List<String> mDateList = new ArrayList<String>();
	// 每组的图片（Base64）
	private List<List<String>> mPicList = new ArrayList<List<String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected View setContentView() {
		return mInflater.inflate(R.layout.worm_pic_activity_layout, null);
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
	protected void findViews() {
		mMainTv.setText("全部聊天图片");
		int receiver = getIntent().getIntExtra("receiver", -1);
		worm_pic_listview = (ListView) findViewById(R.id.worm_pic_listview);
		try {
			// 这次聊天的全部消息（我发给对方的和对方发给我的），按保存的先后
			List<SendMessageModel> mSendList = mDbUtils.findAll(Selector
					.from(SendMessageModel.class)
					.where("receiver", "=", receiver + "")
					.and("sender", "=", BaseApplication.account)
					.or("receiver", "=", BaseApplication.account)
					.and("sender", "=", receiver + ""));
			if (mSendList != null) {
				for (SendMessageModel model : mSendList) {
					// 图片消息 localType "5"（自己）、"6"（别人）
					if (("5".equals(model.getLocalType()) || "6".equals(model.getLocalType()))
							&& model.getPictureData() != null) {
						String date = DateUtils.getYMonth(model.getSendTime());
						// Groups keep the order in which months first appear in the query result,
						// and index i of mDateList pairs with index i of mPicList. Example: rows
						// from March, April, March give dates [March, April] and picture lists
						// [[p1, p3], [p2]].
						int index = mDateList.indexOf(date);
						if (index == -1) {
							mDateList.add(date);
							mPicList.add(new ArrayList<String>());
							index = mDateList.size() - 1;
						}
						mPicList.get(index).add(model.getPictureData());
					}
				}
			}
		} catch (DbException e) {
			// A database error is only logged; the screen then shows whatever groups were built
			// before it.
			e.printStackTrace();
		}
		worm_pic_listview.setAdapter(new ViewAdapter<String>(this, mDateList,
				R.layout.worm_pic_activity_item_layout) {
			@Override
			public void convert(BaseViewHolder viewHolder, String date) {
				viewHolder.setText(R.id.worm_pic_tv, date);
				GridView worm_pic_gridview = viewHolder.getView(R.id.worm_pic_gridview);
				worm_pic_gridview.setAdapter(new ViewAdapter<String>(mContext,
						mPicList.get(mDateList.indexOf(date)), R.layout.worm_pic_item_layout) {
					@Override
					public void convert(BaseViewHolder viewHolder, String picture) {
						ImageView worm_pic_iv = viewHolder.getView(R.id.worm_pic_iv);
						// Every bind decodes the picture again, because no bitmap is kept between
						// binds.
						worm_pic_iv.setImageBitmap(Utils.getBitmap(Base64.decode(picture)));
					}
				});
			}
		});
	}
}
