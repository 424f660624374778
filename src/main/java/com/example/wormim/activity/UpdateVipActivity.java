/*
 * Shows the update_person_vip_activity layout under a points title in the base title bar; all
 * three network callbacks are empty, so replies leave the screen unchanged.
 */
package com.example.wormim.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.example.wormim.R;
import com.example.wormim.base.BaseActivity;

public class UpdateVipActivity extends BaseActivity{

	/**
	 * Looked up in findViews and kept here; no listener is attached in this class.
	 */
	private RelativeLayout updateperson_vip_rlyt;
	
	@Override
	protected void initDataOnStart() {
		
	}

	@Override
	protected void initDataOnSuccess(String result) {
		
	}

	@Override
	protected void initDataOnFailure(String result) {
		
	}

	@Override
	protected View setContentView() {
		return mInflater.inflate(R.layout.update_person_vip_activity, null);
	}

	@Override
	protected void findViews() {
		mMainTv.setText("积分");
		updateperson_vip_rlyt = (RelativeLayout) findViewById(R.id.updateperson_vip_rlyt);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
