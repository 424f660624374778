/*
 * Shows the logistics screen with its title; its network callbacks and click handler perform no
 * other work.
 */
package com.example.wormim.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.example.wormim.R;
import com.example.wormim.base.BaseActivity;

/**
 * 物流详情
 */
public class ExpressActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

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
		return mInflater.inflate(R.layout.activity_express, null);
	}

	@Override
	protected void findViews() {
		mMainTv.setText("物流信息");
	}

	@Override
	public void onClick(View v) {
		// Every click falls to the empty default branch, so nothing happens.
		Intent intent  = new Intent();
		switch (v.getId()) {
		default:
			break;
		}
	}
}
