/*
 * Shows past orders as a paged list with pull-to-refresh and load-more. findViews sends the page 1
 * request and sets up the RefreshLayout and a ViewAdapter over mOrderList; onRefresh resets
 * pageNum to 1 and onLoad advances it. initDataOnSuccess parses the resultCode array into
 * mTempOrderList, and flushListView replaces the list for page 1 or appends for later pages.
 * pageNum is stepped back when a later page is empty or fails, so the next load-more asks for the
 * same page.
 */
package com.example.wormim.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.example.wormim.R;
import com.example.wormim.activity.PublishActivity;
import com.example.wormim.activity.WritePaperActivity;
import com.example.wormim.adapter.ViewAdapter;
import com.example.wormim.application.BaseApplication;
import com.example.wormim.base.BaseFragment;
import com.example.wormim.base.BaseViewHolder;
import com.example.wormim.engine.Constant;
import com.example.wormim.engine.HttpConstant;
import com.example.wormim.model.result.OrderListModel;
import com.example.wormim.utils.NetWorkUtil;
import com.example.wormim.utils.UiUtils;
import com.example.wormim.view.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 历史订单
 * 
 */
public class HistoryOrderFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {

	private List<OrderListModel> mOrderList = new ArrayList<OrderListModel>();
	private List<OrderListModel> mTempOrderList;
	private ViewAdapter<OrderListModel> adapter;
	private RefreshLayout sw_list;
	private ListView ll_history_order;
	private LinearLayout my_order_current_llyt;
	String status = "4";
	/**
	 * 1-based page of the next or in-flight request; a value above 1 makes flushListView append.
	 */
	private int pageNum = 1;
	@Override
	protected void initDataOnSuccess(String result) {
		if (result != null) {
			Log.i("zyy", "HistoryOrderFragment result= "+result);
			try {
				// getString throws when a key is missing. The catch only prints the stack, leaving
				// the list and both indicators unchanged.
				JSONObject jsonobject = new JSONObject(result);
				if (HttpConstant.RETURN_SUCESS.equals(jsonobject
						.getString("code"))) {
					if (jsonobject.getString("resultCode") != null) {
						mTempOrderList = JSON.parseArray(jsonobject
								.getString("resultCode"), OrderListModel.class);
						// A non-empty page merges and hides the empty-state layout. An empty first
						// page empties the list. An empty later page stops the load-more indicator
						// and gives its number back, so the next load-more asks for it again.
						if (mTempOrderList != null && mTempOrderList.size()>0) {
							flushListView();
							my_order_current_llyt.setVisibility(View.GONE);
						}else if (pageNum > 1) {
							pageNum--;
							sw_list.setLoading(false);
						}else if (mTempOrderList != null) {
							flushListView();
						}
					}
				} else {
					// A non-success code goes through the failure path with the server's message,
					// so the page rollback still happens.
					initDataOnFailure(jsonobject.getString("message"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
			
	private void flushListView() {
		// Both indicators stop, whichever gesture started the request.
		sw_list.setLoading(false);
		sw_list.setRefreshing(false);
		// The page 1 branch is reached only with a non-null page, so the size check below always
		// has a list.
		if (pageNum > 1) {
			mOrderList.addAll(mTempOrderList);
		}else {
			mOrderList.clear();
			mOrderList = mTempOrderList;
		}
		// An empty list shows the empty-state layout and leaves the adapter data untouched.
		if (mOrderList.size() != 0) {
			adapter.setData(mOrderList);
			adapter.notifyDataSetChanged();
			my_order_current_llyt.setVisibility(View.GONE);
		} else {
			my_order_current_llyt.setVisibility(View.VISIBLE);
		}
		
	}
	@Override
	protected void initDataOnStart() {

	}

	@Override
	protected void initDataOnFailure(String failure) {
		UiUtils.showToast(getActivity(), failure);
		// A failed load-more gives its page number back and both indicators stop. The first
		// request goes out before findViews has found the list.
		if (pageNum > 1) {
			pageNum--;
		}
		if (sw_list != null) {
			sw_list.setLoading(false);
			sw_list.setRefreshing(false);
		}
	}

	@Override
	protected View setContentView() {
		return mInflater.inflate(R.layout.fragment_history_order, null);
	}

	@Override
	protected void findViews(View rootView) {
		requestHistoryOrderList(String.valueOf(pageNum), status);
		mMainTv.setText("我的订单");
		hideHeadView();
		my_order_current_llyt = (LinearLayout)rootView.findViewById(R.id.my_order_current_llyt);
		sw_list = (RefreshLayout) rootView.findViewById(R.id.sw_list);
		sw_list.setOnRefreshListener(this);
		sw_list.setOnLoadListener(this);
		sw_list.setColorSchemeResources(Constant.PULL_COLORS);
		ll_history_order = (ListView) rootView.findViewById(R.id.ll_history_order);
		// Each row shows the first product's image and title when products is non-empty, then the
		// add time and total price. The photo button opens WritePaperActivity with no extras, and
		// the evaluate button opens PublishActivity with the order under orderModel.
		adapter = new ViewAdapter<OrderListModel>(getActivity(), mOrderList,
				R.layout.item_history_order) {
		/**
			 * adapter展示ListView数据
			 */
				@Override
				public void convert(BaseViewHolder viewHolder, final OrderListModel model) {
					if(model.getProducts() != null && model.getProducts().size()!=0){
						viewHolder.setImageUrl(R.id.iv_order_product,model.getProducts().get(0).getImg());
						viewHolder.setText(R.id.tv_order_produce_title, model.getProducts().get(0).getTitle());
					}
					viewHolder.setText(R.id.tv_order_time,model.getAdd_time());
					viewHolder.setText(R.id.tv_order_sumPrice, model.getOrder_sumPrice());
					viewHolder.getView(R.id.bt_go_photo).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// 我要写blog
							startActivity(new Intent(mContext,WritePaperActivity.class));
						}
					});
					viewHolder.getView(R.id.bt_go_evaluate).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// 评价
							Intent mIntent = new Intent(mContext,PublishActivity.class);
							Bundle extras = new Bundle();
							extras.putSerializable("orderModel", model);
							mIntent.putExtras(extras);
							startActivity(mIntent);
						}
					});
				}
				
			};
		ll_history_order.setAdapter(adapter);
	}
	
	/**
	 * 获取历史订单列表数据
	 * @param pageNumber
	 * @param stauts
	 */
	private void requestHistoryOrderList(String pageNumber,String stauts) {
		// Sends token, page size and page number. Without network initDataOnFailure runs at once,
		// which also gives back a load-more page.
		if (NetWorkUtil.isNetworkAvailable(getActivity()))
			initDataGet(HttpConstant.HISTORY_ORDER, new String[] { "token", "pageSize", "pageNumber" },
					new String[] { BaseApplication.token, Constant.PAGE_SIZE,
							pageNumber });
		else
			initDataOnFailure(getResources().getString(R.string.net_error));
	}

	@Override
	public void onRefresh() {
		// Page 1 makes flushListView replace the list rather than append to it.
		pageNum=1;
		requestHistoryOrderList(String.valueOf(pageNum), status);
	}

	@Override
	public void onLoad() {
		// pageNum advances before the request, so flushListView appends the response. An empty or
		// failed page gives it back.
		pageNum = pageNum +1;
		requestHistoryOrderList(String.valueOf(pageNum), status);
		
	}

}
