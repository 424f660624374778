/*
 * Lists the products of one category in a grid with pull-to-refresh, load-more paging, sorting and
 * keyword search. Every trigger ends in requestCategoryProduct using the shared categoryId,
 * orderby, keyword and pageNum fields, so a sort or search change resets pageNum to 1 and keeps
 * the current value of the other. Replies come back in initDataOnSuccess, which replaces or
 * extends the list through flushView, while a failure rolls back a load-more page. Tapping a
 * product opens ProductDetailActivity with its id.
 */
package com.example.wormim.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.wormim.R;
import com.example.wormim.adapter.ViewAdapter;
import com.example.wormim.application.BaseApplication;
import com.example.wormim.base.BaseActivity;
import com.example.wormim.base.BaseViewHolder;
import com.example.wormim.engine.Constant;
import com.example.wormim.engine.HttpConstant;
import com.example.wormim.model.result.ProductModel;
import com.example.wormim.utils.NetWorkUtil;
import com.example.wormim.utils.UiUtils;
import com.example.wormim.view.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GoodListActivity extends BaseActivity implements View.OnClickListener,
		SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {
	private String categoryId;
	private EditText et_serch;
	/**
	 * Bound to the adapter; flushView appends to it for pages after the first and swaps in the
	 * fresh page otherwise.
	 */
	private List<ProductModel> mProducesList = new ArrayList<ProductModel>();// 列表显示的数据

	private RefreshLayout sw_list;
	private String orderby = "";
	private String keyword = "";
	private ViewAdapter<ProductModel> adapter;
	private int pageNum = 1;
	/**
	 * Holds only the page parsed from the latest reply.
	 */
	private List<ProductModel> mTempProductList = new ArrayList<ProductModel>();;

	@Override
	protected void initDataOnSuccess(String result) {
		if (result != null) {
			Log.i("zyy", "GoodListActivity result==" + result);
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject != null && jsonObject.has("products")) {
					mTempProductList = JSON.parseArray(
							jsonObject.getString("products"),
							ProductModel.class);
					// An empty page is shown only when it is page 1, so a search with no hits
					// empties the grid, while an empty later page just stops the load-more spinner
					// and leaves the grid unchanged.
					if (mTempProductList != null && (mTempProductList.size() > 0 || pageNum == 1)) {
						flushView();
					} else {
						sw_list.setLoading(false);
					}
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Both indicators are stopped because either a refresh or a load-more may have sent this
	 * request. For example, after pages 1 and 2 of 10 items each the list holds 20, and a refresh
	 * brings it back to 10.
	 */
	private void flushView() {
		sw_list.setLoading(false);
		sw_list.setRefreshing(false);
		if (pageNum > 1) {
			mProducesList.addAll(mTempProductList);
		} else {
	    	mProducesList.clear();
	    	mProducesList = mTempProductList;
		}
		adapter.setData(mProducesList);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void initDataOnStart() {

	}

	@Override
	protected void initDataOnFailure(String failure) {
		UiUtils.showToast(this, failure);
		// a failed load-more gives its page number back; both indicators stop
		if (pageNum > 1) {
			pageNum--;
		}
		sw_list.setLoading(false);
		sw_list.setRefreshing(false);
	}

	@Override
	protected View setContentView() {
		return mInflater.inflate(R.layout.activity_good_list, null);
	}

	@Override
	protected void findViews() {
		// categoryId must be read before initData, which sends the first request with it.
		categoryId = getIntent().getStringExtra("categoryId");
		initData();
		mMainTv.setText("特价团购");
		GridView gv_good_list = (GridView) findId(R.id.gv_good_list);

		TextView tv_no_orderby = (TextView) findId(R.id.tv_no_orderby);
		TextView tv_price_orderby = (TextView) findId(R.id.tv_price_orderby);
		TextView tv_num_orderby = (TextView) findId(R.id.tv_num_orderby);
		TextView tv_publish_orderby = (TextView) findId(R.id.tv_publish_orderby);

		tv_no_orderby.setOnClickListener(this);
		tv_price_orderby.setOnClickListener(this);
		tv_num_orderby.setOnClickListener(this);
		tv_publish_orderby.setOnClickListener(this);
		et_serch = (EditText) findId(R.id.et_serch);
		et_serch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// Runs on every edit, so each typed character sends a new page-1 request with the
				// current sort.
				keyword = arg0.toString();
				// 重新获取 产品列表的数据
				pageNum = 1;
				requestCategoryProduct(categoryId, "" + pageNum, orderby,
						keyword);

			}
		});
		sw_list = (RefreshLayout) findId(R.id.sw_list);
		sw_list.setOnRefreshListener(this);
		sw_list.setOnLoadListener(this);
		sw_list.setColorSchemeResources(Constant.PULL_COLORS);
		adapter = new ViewAdapter<ProductModel>(mContext, mProducesList,
				R.layout.grid_item) {
			@Override
			public void convert(BaseViewHolder viewHolder,
					final ProductModel model) {
				viewHolder.setText(R.id.name, model.getTitle());
				viewHolder.setImageUrl(R.id.pic, model.getPic());
				viewHolder.setText(R.id.price, "价格: "+model.getPrice());
				viewHolder.getConvertView().setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(mContext,
										ProductDetailActivity.class);
								intent.putExtra("product_id", model.getId());
								startActivity(intent);
							}
						});
			}
		};
		gv_good_list.setAdapter(adapter);
	}

	private void initData() {
		pageNum = 1;
		requestCategoryProduct(categoryId, pageNum + "", orderby, keyword);
	}

	private void requestCategoryProduct(String categoryId, String pageNumber,
			String orderby, String keywords) {
		if (NetWorkUtil.isNetworkAvailable(this)) {
			// Keys and values are matched by position, so a new parameter must go at the same
			// index in both arrays; pageSize comes from Constant.PAGE_SIZE.
			String[] keys = { "token", "categoryId", "pageSize", "pageNumber",
					"keywords", "orderby" };
			String[] values = { BaseApplication.token, categoryId, Constant.PAGE_SIZE,
					pageNumber, keywords, orderby };
			initDataGet(HttpConstant.STORE_CATEGORY_PRODUCT, keys, values);
		} else {
			UiUtils.showToast(this, getResources().getString(R.string.net_error));
		}

	}

	@Override
	public void onClick(View v) {
		// Each sort tab stores its code, empty for none or "1" to "3", and reloads from page 1
		// with the current keyword.
		switch (v.getId()) {
		case R.id.tv_no_orderby:
			orderby = "";
			initData();
			break;
		case R.id.tv_price_orderby:
			orderby = "1";
			initData();
			break;
		case R.id.tv_num_orderby:
			orderby = "2";
			initData();
			break;
		case R.id.tv_publish_orderby:
			orderby = "3";
			initData();
			break;
		default:
			break;
		}

	}

	@Override
	public void onLoad() {
		// The page is advanced before the request; initDataOnFailure steps it back, so a failed
		// fetch of page 3 leaves pageNum at 2.
		pageNum = pageNum + 1;
		requestCategoryProduct(categoryId, pageNum + "", orderby, keyword);
	}

	@Override
	public void onRefresh() {
		pageNum = 1;
		requestCategoryProduct(categoryId, pageNum + "", orderby, keyword);
	}
}
