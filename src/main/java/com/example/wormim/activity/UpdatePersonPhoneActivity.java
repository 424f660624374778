/*
 * Lets the user change their phone number. The current number arrives in the intent extra "mobile"
 * and fills the text field. The title bar's confirm button posts the trimmed number, together with
 * the session token, to the same member update endpoint the other profile screens in this package
 * use. The reply is handled in initDataOnSuccess, which shows the server's message and closes the
 * screen only on the success code.
 */
package com.example.wormim.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.example.wormim.R;
import com.example.wormim.application.BaseApplication;
import com.example.wormim.base.BaseActivity;
import com.example.wormim.base.BaseModel;
import com.example.wormim.engine.HttpConstant;
import com.example.wormim.utils.NetWorkUtil;
import com.example.wormim.utils.UiUtils;

/**
 * 修改手机号码
 * 
 */
public class UpdatePersonPhoneActivity extends BaseActivity {

	private String mobile;
	private EditText updatepersion_phone_et;

	@Override
	protected void initDataOnSuccess(String result) {
		if (result != null) {
			BaseModel mBaseModel = JSONObject.parseObject(result,
					BaseModel.class);
			if (mBaseModel.getCode().equals(HttpConstant.RETURN_SUCESS)) {
				UiUtils.showToast(UpdatePersonPhoneActivity.this, mBaseModel.getMessage());
				this.finish();
			} else {
				UiUtils.showToast(UpdatePersonPhoneActivity.this,
						mBaseModel.getMessage());
			}
		}

	}

	@Override
	protected void initDataOnStart() {
	}

	@Override
	protected void initDataOnFailure(String failure) {
		UiUtils.showToast(this, failure);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected View setContentView() {
		return mInflater.inflate(R.layout.update_person_phone_activity_layout,
				null);
	}

	@SuppressLint("NewApi")
	@Override
	protected void findViews() {
		mobile = getIntent().getStringExtra("mobile");
		updatepersion_phone_et = (EditText) findViewById(R.id.updatepersion_phone_et);
		updatepersion_phone_et.setText(mobile);

		mMainTv.setText("修改手机号");
		mBackTv.setText("取消");
		mBackTv.setTextColor(Color.WHITE);
		// setBackground needs API level 16, which is why findViews carries the NewApi suppression.
		// Passing null removes the back button's background.
		mBackTv.setBackground(null);
		mRightTv.setText("确定");
		mRightTv.setTextColor(getResources().getColor(R.color.blue));
		mRightTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty field shows a toast and sends nothing. Any other input is trimmed and
				// passed to requestUpdatePersonInfo.
				if(updatepersion_phone_et.length() == 0){
					UiUtils.showToast(UpdatePersonPhoneActivity.this, "手机号不能为空！");
				}else{
					requestUpdatePersonInfo(BaseApplication.token,
							updatepersion_phone_et.getText().toString().trim());
				}
			}
		});
	}

	/**
	 * 更新用户信息
	 */
	private void requestUpdatePersonInfo(String token, String mobile) {
		if (NetWorkUtil.isNetworkAvailable(this)) {
			// The second key is "mobile", paired by index with the entered number. When offline, a
			// network-error toast is shown instead of the request.
			initDataPost(HttpConstant.MEMBER_UPDATE, new String[] { "token",
					"mobile" }, new String[] { token, mobile });
		} else {
			UiUtils.showToast(UpdatePersonPhoneActivity.this, getResources().getString(
					R.string.net_error));
		}
	}
}
