/*
 * Shows the user's current orders as a paged list with pull-to-refresh and load-more. findViews
 * sends the page 1 request, then wires the RefreshLayout and a ViewAdapter over mOrderList;
 * onRefresh and onLoad set pageNum and send the next request. Responses arrive in
 * initDataOnSuccess or initDataOnFailure. initDataOnSuccess parses the JSON array under resultCode
 * into mTempOrderList, and flushListView uses it to replace or extend mOrderList. pageNum is the
 * shared state: a value above 1 means append, and it is stepped back when a later page comes back
 * empty or fails.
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
import com.example.wormim.activity.ExpressActivity;
import com.example.wormim.activity.OrderDetailActivity;
import com.example.wormim.adapter.ViewAdapter;
import com.example.wormim.application.BaseApplication;
import com.example.wormim.base.BaseFragment;
import com.example.wormim.base.BaseViewHolder;
import com.example.wormim.engine.Constant;
import com.example.wormim.engine.HttpConstant;
import com.example.wormim.model.result.OrderListModel;
import com.example.wormim.utils.NetWorkUtil;
import com.example.wormim.utils.PreferencesUtils;
import com.example.wormim.utils.UiUtils;
import com.example.wormim.view.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CurrentOrderFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener{

	/**
	 * Rows the adapter shows. After a page 1 response flushListView swaps this reference for the
	 * parsed page list, so it is then not the object given to the adapter constructor.
	 */
	private List<OrderListModel> mOrderList = new ArrayList<OrderListModel>();
	private List<OrderListModel> mTempOrderList;
	private ViewAdapter<OrderListModel> adapter;
	private RefreshLayout sw_list;
	private ListView ll_current_order;
	private LinearLayout my_order_current_llyt;
	/**
	 * 1-based page of the next or in-flight request.
	 */
	private int pageNum = 1;
	/**
	 * Sent as the stauts query parameter of every request.
	 */
	String status = "0";
	@Override
	protected void initDataOnSuccess(String result) {
		if (result != null) {
			Log.i("zyy", "CurrentOrderFragment result= "+result);
			try {
				// org.json getString throws when code, resultCode or message is missing. The catch
				// below only prints the stack, so such a response leaves the list and both
				// indicators as they are.
				JSONObject jsonobject = new JSONObject(result);
				if (HttpConstant.RETURN_SUCESS.equals(jsonobject
						.getString("code"))) {
					if (jsonobject.getString("resultCode") != null) {
						mTempOrderList = JSON.parseArray(jsonobject
								.getString("resultCode"), OrderListModel.class);
						// A non-empty page hides the empty-state layout and merges. An empty first
						// page empties the list. An empty later page stops the load-more indicator,
						// gives its number back, so the next load-more asks for it again, shows the
						// empty-state layout and leaves the current rows as they are.
						if (mTempOrderList != null && mTempOrderList.size()>0) {
							my_order_current_llyt.setVisibility(View.GONE);
							flushListView();
						}else if (pageNum > 1) {
							pageNum--;
							sw_list.setLoading(false);
							my_order_current_llyt.setVisibility(View.VISIBLE);
						}else if (mTempOrderList != null) {
							flushListView();
						}
					}
				} else {
					// A non-success code goes through the failure path with the server's message,
					// so a load-more page is still given back.
					initDataOnFailure(jsonobject.getString("message"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	private void flushListView() {
		sw_list.setLoading(false);
		sw_list.setRefreshing(false);
		// OrderNum keeps the largest list size seen, with "-1" as the default before any write.
		// Example: stored "5" and 8 rows writes "8"; stored "-1" and 0 rows writes "0". A
		// non-numeric stored value makes parseInt throw, and the caller's catch absorbs it.
		String orderNum = PreferencesUtils.getString(
				getActivity(), "OrderNum", "-1");
		// Page 1 replaces the list with the parsed page, and that branch is only reached with a
		// non-null page. Later pages are appended.
		if (pageNum > 1) {
			mOrderList.addAll(mTempOrderList);
		}else {
			mOrderList.clear();
			mOrderList = mTempOrderList;
		}
		if (mOrderList != null) {
			if (Integer.parseInt(orderNum) < mOrderList.size()){
				PreferencesUtils.writeString(getActivity(),
					"OrderNum", String.valueOf(mOrderList.size()));
			}
		}
		// An empty result shows the empty-state layout without calling setData.
		if (mOrderList.size() != 0) {
			adapter.setData(mOrderList);
			adapter.notifyDataSetChanged();
			my_order_current_llyt.setVisibility(View.GONE);
		}else {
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
		return mInflater.inflate(R.layout.fragment_current_order, null);
	}

	@Override
	protected void findViews(View rootView) {
		requestCurrentOrderList(String.valueOf(pageNum), status);
		mMainTv.setText("我的订单");
		hideHeadView();
		my_order_current_llyt = (LinearLayout)rootView.findViewById(R.id.my_order_current_llyt);
		sw_list = (RefreshLayout) rootView.findViewById(R.id.sw_list);
		sw_list.setOnRefreshListener(this);
		sw_list.setOnLoadListener(this);
		sw_list.setColorSchemeResources(Constant.PULL_COLORS);
		ll_current_order = (ListView) rootView.findViewById(R.id.ll_current_order);
		// Each row shows the first product's image and title, the add time and the total price.
		// The express button opens ExpressActivity with the whole model under orderModel, and a
		// tap on the row opens OrderDetailActivity with only orderId.
		adapter = new ViewAdapter<OrderListModel>(getActivity(), mOrderList,
				R.layout.item_current_order) {
		/**
			 * adapter展示ListView数据
			 */
			
			@Override
			public void convert(BaseViewHolder viewHolder, final OrderListModel model) {
				if(model.getProducts() != null && model.getProducts().size()>0){
					viewHolder.setImageUrl(R.id.iv_order_product,model.getProducts().get(0).getImg());
					viewHolder.setText(R.id.tv_order_produce_title, model.getProducts().get(0).getTitle());
				}
				viewHolder.setText(R.id.tv_order_time,model.getAdd_time());
				viewHolder.setText(R.id.tv_order_sumPrice, model.getOrder_sumPrice());
				viewHolder.getView(R.id.bt_go_express).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Bundle bundle = new Bundle();
						bundle.putSerializable("orderModel", model);
						Intent intent = new Intent();
						intent.putExtras(bundle);
						intent.setClass(mContext, ExpressActivity.class);
						startActivity(intent);
					}
				});
				viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("orderId", model.getOrderId());
						intent.setClass(mContext, OrderDetailActivity.class);
						startActivity(intent);
					}
				});
			}
			
		};
		ll_current_order.setAdapter(adapter);
	}
	
	/**
	 * 获取当前订单列表数据
	 * @param pageNumber
	 * @param stauts
	 */
	private void requestCurrentOrderList(String pageNumber, String stauts) {
		// Without network the request is not sent, and initDataOnFailure runs at once with the
		// net_error text, so a load-more also gives back its page number.
		if (NetWorkUtil.isNetworkAvailable(getActivity()))
			initDataGet(HttpConstant.CURRENT_ORDER, new String[] { "token", "pageSize", "pageNumber", "stauts" },
					new String[] { BaseApplication.token, Constant.PAGE_SIZE,
							pageNumber, stauts });
		else
			initDataOnFailure(getResources().getString(R.string.net_error));
	}
	
	@Override
	public void onLoad() {
		// pageNum advances before the request, so flushListView appends the response. An empty or
		// failed page gives it back.
		pageNum = pageNum +1;
		requestCurrentOrderList(String.valueOf(pageNum), status);
		
	}

	@Override
	public void onRefresh() {
		// Resetting to 1 makes flushListView replace the list rather than append to it.
		pageNum=1;
		requestCurrentOrderList(String.valueOf(pageNum), status);
		
	}
	
}
