/*
 * Lists comments for the product id passed as productId one page at a time, with pull-to-refresh
 * and load-more from the RefreshLayout. All replies go to initDataOnSuccess, and the field index
 * tells it whether the page replaces the list (1, first load or refresh) or is appended (2, load
 * more). pageNumber moves forward only once a load-more reply succeeds.
 */
package com.example.wormim.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.wormim.R;
import com.example.wormim.adapter.ViewAdapter;
import com.example.wormim.application.BaseApplication;
import com.example.wormim.base.BaseActivity;
import com.example.wormim.base.BaseViewHolder;
import com.example.wormim.engine.Constant;
import com.example.wormim.engine.HttpConstant;
import com.example.wormim.model.result.PublishMode;
import com.example.wormim.utils.NetWorkUtil;
import com.example.wormim.utils.UiUtils;
import com.example.wormim.view.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PublishListActivity extends BaseActivity implements
		View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {
	private List<PublishMode> mPublishList = new ArrayList<PublishMode>();
	private String productId, totalNumber;
	private ViewAdapter<PublishMode> adapter;
	private ListView lv_publish_list;
	private TextView tv_publish_num;
	private RefreshLayout sw_list;
	/**
	 * Last page shown successfully; the next load asks for pageNumber + 1.
	 */
	private int pageNumber = 1;
	private int index = 1;

	@Override
	protected void initDataOnSuccess(String result) {
		// Spinners stop before anything else, so they also stop when the reply is null or fails to
		// parse.
		sw_list.setLoading(false);
		sw_list.setRefreshing(false);
		if (result != null) {
			Log.i("AppLog", "PublishListActivity result==" + result);
			try {
				JSONObject jsonobject = new JSONObject(result);
				if (HttpConstant.RETURN_SUCESS.equals(jsonobject
						.getString("code"))) {
					String resultCodeStr = jsonobject.getString("resultCode");
					totalNumber = jsonobject.getString("totalNumber");
					// An empty resultCode leaves the list and count as they were, which also keeps
					// pageNumber from advancing.
					if (!UiUtils.isEmptyStr(resultCodeStr)) {
						if (index == 1) {
							mPublishList = JSON.parseArray(resultCodeStr,
									PublishMode.class);
						} else if (index == 2) {
							mPublishList.addAll(JSON.parseArray(resultCodeStr,
									PublishMode.class));
							// Example: after page 1, onLoad requests page 2, and only here does
							// pageNumber become 2. A failed load therefore asks for 2 again next
							// time.
							pageNumber += 1;
						}
						flushView();
					}
				} else {
					UiUtils.showToast(this, jsonobject.getString("message"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void flushView() {
		sw_list.setLoading(false);
		sw_list.setRefreshing(false);
		tv_publish_num.setText("评论" + totalNumber);
		// Passed to the adapter every time because a first load or refresh replaces mPublishList
		// with a new list instead of filling the old one.
		adapter.setData(mPublishList);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void initDataOnStart() {

	}

	@Override
	protected void initDataOnFailure(String failure) {
		UiUtils.showToast(this, failure);
	}

	@Override
	protected View setContentView() {
		return mInflater.inflate(R.layout.activity_publish_list, null);
	}

	@Override
	protected void findViews() {
		mMainTv.setText("商品评论");
		sw_list = (RefreshLayout) findViewById(R.id.sw_list);
		sw_list.setOnRefreshListener(this);
		sw_list.setOnLoadListener(this);
		productId = getIntent().getStringExtra("productId");
		index = 1;
		// The first load uses index 1, so page 1 replaces the list.
		requestPublishList(productId, pageNumber+"");
		tv_publish_num = (TextView) findId(R.id.tv_publish_num);
		lv_publish_list = (ListView) findId(R.id.lv_publish_list);
		adapter = new ViewAdapter<PublishMode>(mContext, mPublishList,
				R.layout.item_publish) {

			@Override
			public void convert(BaseViewHolder viewHolder, PublishMode model) {
				viewHolder.setText(R.id.tv_content, model.getContent());
				viewHolder.setText(R.id.tv_time, model.getAdd_time());
				viewHolder.setText(R.id.tv_name, model.getNickname());
			}
		};
		lv_publish_list.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
	}

	private void requestPublishList(String productId, String pageNumber) {
		if (NetWorkUtil.isNetworkAvailable(this)) {
			// pageSize comes from Constant.PAGE_SIZE, and pageNumber is sent as a decimal string.
			initDataGet(HttpConstant.COMMENT_LIST, new String[] {"token","productId", "pageNumber","pageSize" }, new String[] { BaseApplication.token,productId,pageNumber,Constant.PAGE_SIZE});
		} else {
			UiUtils.showToast(this, getResources().getString(R.string.net_error));
		}
	}

	@Override
	public void onLoad() {
		index = 2;
		requestPublishList(productId, (pageNumber + 1) + "");
	}

	@Override
	public void onRefresh() {
		index = 1;
		// A refresh drops back to page 1 and replaces whatever pages were loaded.
		pageNumber = 1;
		requestPublishList(productId, pageNumber+"");
	}
}
