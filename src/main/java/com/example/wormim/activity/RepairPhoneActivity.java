/*
 * Static after-sales service screen: inflates its layout and sets the title, and ignores every
 * network callback.
 */
package com.example.wormim.activity;

import android.os.Bundle;
import android.view.View;

import com.example.wormim.R;
import com.example.wormim.base.BaseActivity;

/**
 * 售后服务
 *  
 */
public class RepairPhoneActivity extends BaseActivity {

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
		return mInflater.inflate(R.layout.repair_activity_layout, null);
	}

	/** 初始化控件 */
	@Override
	protected void findViews() {
		// Only the title is set; the layout has no wired controls.
		mMainTv.setText("售后服务");
	}

}
