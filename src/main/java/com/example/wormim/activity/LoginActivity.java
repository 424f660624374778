/*
 * Signs the user in with mobile number and password, stores the session and profile, and opens
 * MainActivity. onClick checks the fields and calls requestLogin, which posts through
 * BaseActivity's initDataPost; the reply arrives in initDataOnSuccess. A successful login writes
 * the token and user fields both to static fields of BaseApplication and to preferences.
 */
package com.example.wormim.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.wormim.R;
import com.example.wormim.application.BaseApplication;
import com.example.wormim.base.BaseActivity;
import com.example.wormim.engine.Constant;
import com.example.wormim.engine.HttpConstant;
import com.example.wormim.model.result.LoginBaseModel;
import com.example.wormim.model.result.LoginUserModel;
import com.example.wormim.utils.NetWorkUtil;
import com.example.wormim.utils.PreferencesUtils;
import com.example.wormim.utils.UiUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText et_tel, et_pwd;
	private TextView forget_pwd_tv;

	@Override
	protected void initDataOnSuccess(String result) {
		if (result != null) {
			try {
				JSONObject jsonobject = new JSONObject(result);
				// The reply is first read as a plain JSONObject so a non-success code shows the
				// server's message without building the model; a reply missing "code" or "message"
				// raises JSONException, which is only printed.
				if (!HttpConstant.RETURN_SUCESS.equals(jsonobject.getString("code"))) {
					UiUtils.showToast(this, jsonobject.getString("message"));
				}
				else{
					LoginBaseModel mLoginBaseModel = JSON.parseObject(result,
							LoginBaseModel.class);
					if (HttpConstant.RETURN_SUCESS.equals(mLoginBaseModel.getCode())) {
						LoginUserModel mLoginUserModel = mLoginBaseModel
								.getResultCode();
						// 保存用户数据到sharepreferences
						PreferencesUtils.writeString(mContext, "token",
								mLoginBaseModel.getToken());
						BaseApplication.token = mLoginBaseModel.getToken();
						if (mLoginUserModel != null) {
							BaseApplication.mobile = mLoginUserModel
									.getMobile();
							BaseApplication.nickName = mLoginUserModel
									.getName();
							BaseApplication.account = mLoginUserModel
									.getAccount();
							// The password is read from the edit field when the reply arrives, not
							// taken from the request, and is then saved under "pwd".
							BaseApplication.pwd = et_pwd.getText().toString()
									.trim();
							BaseApplication.myHeadPic = mLoginUserModel
									.getImgUrl();
							//把其他的数据存到本地
							PreferencesUtils.writeString(mContext, "id",
									mLoginUserModel.getId());
							
							PreferencesUtils.writeString(mContext, "mobile",
									mLoginUserModel.getMobile());
							
							PreferencesUtils.writeString(mContext, "account",
									mLoginUserModel.getAccount());
							PreferencesUtils.writeString(mContext, "pwd", BaseApplication.pwd);
							PreferencesUtils.writeString(mContext, "name",
									mLoginUserModel.getName());
							PreferencesUtils.writeString(mContext, "imgUrl",
									mLoginUserModel.getImgUrl());
						}
						UiUtils.showToast(this, mLoginBaseModel.getMessage());
						// guide_flag in the GUIDEFILE preferences is set to false whenever a login
						// succeeds.
						PreferencesUtils.writeBoolean(mContext, Constant.GUIDEFILE, "guide_flag", false);
						// Finishing first removes the login screen, so Back from MainActivity does
						// not return here.
						finish();
						startActivity(new Intent(this, MainActivity.class));
					} else {
						UiUtils.showToast(this, mLoginBaseModel.getMessage());
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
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
	protected View setContentView() {
		return mInflater.inflate(R.layout.activity_login, null);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViews() {
		mBackTv.setVisibility(View.GONE);
		mMainTv.setText("登录虫子之家");
		et_tel = (EditText) findId(R.id.et_tel);
		et_pwd = (EditText) findId(R.id.et_pwd);
		Button bt_login = (Button) findId(R.id.bt_login);
		Button bt_register = (Button) findId(R.id.bt_register);
		forget_pwd_tv = (TextView) findId(R.id.forget_pwd_tv);
		bt_login.setOnClickListener(this);
		bt_register.setOnClickListener(this);
		forget_pwd_tv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both fields are read and trimmed on every click, though only the login button uses them;
		// a value of only spaces becomes empty before the check.
		String mobile = et_tel.getText().toString().trim();
		String passwd = et_pwd.getText().toString().trim();
		switch (v.getId()) {
		case R.id.forget_pwd_tv:
			startActivity(new Intent(this, UpdatePwdActivity.class));
			break;
		case R.id.bt_login:// 登陆
			if (UiUtils.isEmptyStr(mobile) || UiUtils.isEmptyStr(passwd)) {
				UiUtils.showToast(this, "用户名或密码不能为空");
			} else {
				requestLogin(mobile, passwd);
			}
			break;
		case R.id.bt_register:
			startActivity(new Intent(this, RegisterActivity.class));
			break;

		default:
			break;
		}

	}

	/**
	 * Sends the values as "mobile" and "passwd" to HttpConstant.LOGIN; without a network only a
	 * toast appears and no request is made.
	 */
	private void requestLogin(String mobile, String passwd) {
		if (NetWorkUtil.isNetworkAvailable(this)) {
			String[] keys = { "mobile", "passwd" };
			String[] values = { mobile, passwd };
			initDataPost(HttpConstant.LOGIN, keys, values);
		} else {
			UiUtils.showToast(this, getResources().getString(R.string.net_error));
		}
	}
	

}
