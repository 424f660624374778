/*
 * Collects a name, phone, address and a fourth field from the form, and posts them with the stored
 * token to the address-add endpoint when the header's right-hand "保存" text is tapped.
 * initDataOnSuccess reads the JSON reply: on the success code it shows a toast and closes the
 * screen, otherwise it shows the server's message.
 */
package com.example.wormim.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.example.wormim.R;
import com.example.wormim.application.BaseApplication;
import com.example.wormim.base.BaseActivity;
import com.example.wormim.engine.HttpConstant;
import com.example.wormim.utils.NetWorkUtil;
import com.example.wormim.utils.UiUtils;

import org.json.JSONObject;

public class AddAddressActivity extends BaseActivity implements OnClickListener {
	/**
	 * Bound to the layout in findViews; read only when save is tapped.
	 */
	private EditText et_name,et_tel,et_address,et_postcode;
	@Override
	protected void initDataOnSuccess(String json) {
		// A null reply is ignored, and a parse error or missing key is caught and printed, so in
		// both cases the user sees no toast and the screen stays open.
		if(json != null){
			try {
				JSONObject jsonobject = new JSONObject(json);
				// Any code other than RETURN_SUCESS keeps the form open with its input, so the
				// user can correct it and save again.
				if(!HttpConstant.RETURN_SUCESS.equals(jsonobject.getString("code"))){
					UiUtils.showToast(this, jsonobject.getString("message"));
				}else{
					UiUtils.showToast(this, "添加成功");
					// Closing returns to the caller; AddressListActivity reloads its list in
					// onResume, so the new address shows there.
					finish();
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

	@Override
	protected void initDataOnStart() {

	}

	@Override
	protected void initDataOnFailure(String error) {

	}

	@Override
	protected View setContentView() {
		return mInflater.inflate(R.layout.activity_add_address, null);
	}

	/**
	 * View.setBackground exists only from API 16, which is why the lint check is suppressed here.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void findViews() {
		mMainTv.setText("新增地址");
		mRightTv.setVisibility(View.VISIBLE);
		mRightTv.setText("保存");
		mBackTv.setText("取消");
		mBackTv.setTextColor(Color.WHITE);
		mBackTv.setBackground(null);
		mRightTv.setTextColor(Color.WHITE);
		mRightTv.setOnClickListener(this);

		et_name = (EditText) findId(R.id.et_name); 
		et_tel = (EditText) findId(R.id.et_tel); 
		et_address = (EditText) findId(R.id.et_address); 
		et_postcode = (EditText) findId(R.id.et_postcode); 

	}


	/**
	 * 新增地址
	 * @param name
	 * @param mobile
	 * @param address
	 * @param remark
	 */
	private void requestAddAddressList(String name,String mobile,String address,String remark){
		if(NetWorkUtil.isNetworkAvailable(this)){
			// Keys and values are parallel arrays: the key at index i is paired with the value at
			// index i, so both must keep the same order.
			initDataPost(HttpConstant.ADDRESS_ADD,new String[] { "token","name", "mobile", "address", "remark" },
					new String[] {BaseApplication.token,name, mobile, address,remark });
		}else{
			UiUtils.showToast(this,getResources().getString( R.string.net_error));
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.base_header_right_tv:
			String name = UiUtils.getInputStr(et_name);
			String tel = UiUtils.getInputStr(et_tel);
			String address = UiUtils.getInputStr(et_address);
			// The postcode field's text is sent as the "remark" parameter.
			String remark = UiUtils.getInputStr(et_postcode);
			requestAddAddressList(name,tel,address,remark);
			
			break;

		default:
			break;
		}
	}

}
