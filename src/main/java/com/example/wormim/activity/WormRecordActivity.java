/*
 * Searches the local chat history with one contact for text messages that contain a keyword.
 * findViews wires up the search field, the search and cancel buttons and a list adapter, and each
 * tap on the search icon runs searchRecord on the trimmed input. searchRecord reloads the
 * conversation from the database, filters it, swaps the matches into the adapter, and shows the
 * "not found" label only when a non-empty keyword matched nothing.
 */
package com.example.wormim.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.wormim.R;
import com.example.wormim.adapter.ViewAdapter;
import com.example.wormim.application.BaseApplication;
import com.example.wormim.base.BaseActivity;
import com.example.wormim.base.BaseViewHolder;
import com.example.wormim.model.SendMessageModel;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

/***
 * @category 查找聊天内容：在和 "receiver" 的本地聊天记录里找含有关键字的文字消息
 */
public class WormRecordActivity extends BaseActivity {
	private EditText worm_record_search_et;
	// 搜索
	private ImageView worm_record_sousuo_iv;
	// 取消
	private TextView worm_record_cancel_tv;
	private ListView worm_record_listview;
	// 没有找到
	private TextView worm_record_no_search_tv;
	private List<SendMessageModel> mRecordList = new ArrayList<SendMessageModel>();
	private ViewAdapter<SendMessageModel> mRecordAdapter;
	/**
	 * Contact id taken from the intent and reused by every search; it is -1 when the intent has
	 * none.
	 */
	private int receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected View setContentView() {
		return mInflater.inflate(R.layout.worm_record_activity_layout, null);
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
		mMainTv.setText("查找聊天内容");
		receiver = getIntent().getIntExtra("receiver", -1);
		worm_record_search_et = (EditText) findViewById(R.id.worm_record_search_et);
		worm_record_sousuo_iv = (ImageView) findViewById(R.id.worm_record_sousuo_iv);
		worm_record_cancel_tv = (TextView) findViewById(R.id.worm_record_cancel_tv);
		worm_record_listview = (ListView) findViewById(R.id.worm_record_listview);
		worm_record_no_search_tv = (TextView) findViewById(R.id.worm_record_no_search_tv);
		mRecordAdapter = new ViewAdapter<SendMessageModel>(this, mRecordList,
				R.layout.worm_record_item_layout) {
			@Override
			public void convert(BaseViewHolder viewHolder, SendMessageModel model) {
				viewHolder.setText(R.id.worm_record_content_tv, model.getContent());
			}
		};
		worm_record_listview.setAdapter(mRecordAdapter);
		// Hidden at the start so that the empty list does not look like a failed search.
		worm_record_no_search_tv.setVisibility(View.GONE);
		worm_record_sousuo_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchRecord(worm_record_search_et.getText().toString().trim());
			}
		});
		worm_record_cancel_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 这次聊天（我发给对方的和对方发给我的）中文字消息（localType "1"、"2"）含有关键字的记录
	 */
	private void searchRecord(String keyword) {
		// A fresh list on every search, so earlier results never linger.
		mRecordList = new ArrayList<SendMessageModel>();
		// An empty keyword skips the query and clears the results, since every string contains the
		// empty string and would match all text messages.
		if (keyword.length() != 0) {
			try {
				List<SendMessageModel> mSendList = mDbUtils.findAll(Selector
						.from(SendMessageModel.class)
						.where("receiver", "=", receiver + "")
						.and("sender", "=", BaseApplication.account)
						.or("receiver", "=", BaseApplication.account)
						.and("sender", "=", receiver + ""));
				if (mSendList != null) {
					for (SendMessageModel model : mSendList) {
						if (("1".equals(model.getLocalType()) || "2".equals(model.getLocalType()))
								&& model.getContent() != null
								&& model.getContent().contains(keyword)) {
							mRecordList.add(model);
						}
					}
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		// Shown only for a real search with no hits; an empty keyword hides it.
		worm_record_no_search_tv.setVisibility(keyword.length() != 0
				&& mRecordList.size() == 0 ? View.VISIBLE : View.GONE);
		// The adapter must receive the new list, because mRecordList was reassigned and the
		// adapter still holds the old one.
		mRecordAdapter.setData(mRecordList);
		mRecordAdapter.notifyDataSetChanged();
	}
}
