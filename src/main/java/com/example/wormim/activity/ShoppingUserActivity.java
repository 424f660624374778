/*
 * Personal-centre screen that shows the cart item count and order number saved in preferences, and
 * opens the cart or order screens. setData reads the JSON cart list and the order number and is
 * called both in findViews and in onResume, so the figures refresh whenever the user comes back
 * from CartActivity or MyOrderActivity.
 */
package com.example.wormim.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.wormim.R;
import com.example.wormim.base.BaseActivity;
import com.example.wormim.model.CartModel;
import com.example.wormim.utils.PreferencesUtils;
import com.example.wormim.utils.UiUtils;

import java.util.List;

/** 个人中心 */
public class ShoppingUserActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tv_cart_num, tv_order_num, tv_score;
	private List<CartModel> mCarts;

	@Override
	protected void initDataOnSuccess(String result) {
	}

	@Override
	protected void initDataOnStart() {
	}

	@Override
	protected void initDataOnFailure(String failure) {
	}

	@Override
	protected View setContentView() {
		return mInflater.inflate(R.layout.activity_shopping_user, null);
	}

	@Override
	protected void onResume() {
		// Refreshes the counts before the base class resumes, picking up changes made on other
		// screens.
		setData();
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViews() {
		mMainTv.setText("个人中心");
		RelativeLayout rl_cart = (RelativeLayout) findId(R.id.rl_cart);
		RelativeLayout rl_order = (RelativeLayout) findId(R.id.rl_order);
		RelativeLayout rl_score = (RelativeLayout) findId(R.id.rl_score);

		rl_cart.setOnClickListener(this);
		rl_order.setOnClickListener(this);
		rl_score.setOnClickListener(this);

		tv_cart_num = (TextView) findId(R.id.tv_cart_num);
		tv_order_num = (TextView) findId(R.id.tv_order_num);
		tv_score = (TextView) findId(R.id.tv_score);
		setData();
	}

	/**
	 * The "Carts" preference is parsed as a JSON array of CartModel, and the list size is shown as
	 * the cart count.
	 */
	private void setData() {
		String cartStr = PreferencesUtils.getString(mContext, "Carts", null);
		// When the stored string is empty, mCarts keeps its earlier value, so the last shown count
		// stays.
		if (!UiUtils.isEmptyStr(cartStr)) {
			mCarts = JSON.parseArray(cartStr, CartModel.class);
		}
		if (mCarts != null) {
			tv_cart_num.setText(mCarts.size() + "");
		}
		// OrderNum is shown as stored; a missing value is passed to the TextView as null.
		String orderNum = PreferencesUtils.getString(mContext, "OrderNum",
				null);
		tv_order_num.setText(orderNum);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.rl_cart:
			startActivity(new Intent(mContext, CartActivity.class));
			break;
		case R.id.rl_order:
			startActivity(new Intent(mContext, MyOrderActivity.class));
			break;
		}
	}
}
