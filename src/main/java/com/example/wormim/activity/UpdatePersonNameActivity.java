/*
 * Lets the user edit their nickname. The current name arrives in the intent extra "name" and fills
 * the text field. The title bar's right button posts the trimmed text, together with the session
 * token, to the member update endpoint. The server reply comes back through initDataOnSuccess,
 * which closes the screen only on the success code and otherwise shows the server's message.
 */
package com.example.wormim.activity;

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
 * 修改昵称
 * 
 */
public class UpdatePersonNameActivity extends BaseActivity {

	private String name;
	private EditText updatepersion_name_et;

	@Override
	protected void initDataOnSuccess(String result) {
		if (result != null) {
			// The reply is parsed into BaseModel, and a null result is ignored. Both outcomes
			// toast the server's message, so the user sees it whether or not the screen closes.
			BaseModel mBaseModel = JSONObject.parseObject(result,
					BaseModel.class);
			if (mBaseModel.getCode().equals(HttpConstant.RETURN_SUCESS)) {
				UiUtils.showToast(UpdatePersonNameActivity.this, mBaseModel.getMessage());
				this.finish();
			} else {
				UiUtils.showToast(UpdatePersonNameActivity.this, mBaseModel.getMessage());
			}
		}

	}

	@Override
	protected void initDataOnStart() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initDataOnFailure(String failure) {
		UiUtils.showToast(this, failure);
	}

	@Override
	protected View setContentView() {
		return mInflater.inflate(R.layout.update_person_name_activity_layout,
				null);
	}

	@Override
	protected void findViews() {
		name = getIntent().getStringExtra("name");
		updatepersion_name_et = (EditText) findViewById(R.id.updatepersion_name_et);
		updatepersion_name_et.setText(name);

		mMainTv.setText("名字");
		mBackTv.setText("取消");
		mBackTv.setTextColor(Color.WHITE);
		mBackTv.setBackground(null);
		mRightTv.setText("保存");
		mRightTv.setTextColor(this.getResources().getColor(R.color.blue));
		mRightTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestUpdatePersonInfo(BaseApplication.token,
						updatepersion_name_et.getText().toString().trim());
			}
		});
	}

	/**
	 * 更新用户信息
	 */
	private void requestUpdatePersonInfo(String token, String nickName) {
		if (NetWorkUtil.isNetworkAvailable(this)) {
			// Keys and values are parallel arrays matched by index, so "token" pairs with token
			// and "nickName" with nickName. With no network, nothing is sent and a toast says why.
			initDataPost(HttpConstant.MEMBER_UPDATE, new String[] { "token",
					"nickName" }, new String[] { token, nickName });
		} else {
			UiUtils.showToast(UpdatePersonNameActivity.this, getResources().getString(
					R.string.net_error));
		}
	}
}
