package com.example.wormim.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.wormim.R;
import com.example.wormim.application.BaseApplication;
import com.example.wormim.base.BaseActivity;
import com.example.wormim.base.BaseModel;
import com.example.wormim.engine.Constant;
import com.example.wormim.engine.HttpConstant;
import com.example.wormim.model.result.LoginBaseModel;
import com.example.wormim.model.result.LoginUserModel;
import com.example.wormim.utils.Logs;
import com.example.wormim.utils.NetWorkUtil;
import com.example.wormim.utils.PreferencesUtils;
import com.example.wormim.utils.UiUtils;
import com.example.wormim.utils.Utils;

import org.json.JSONException;

/**
 * Registers a new account by phone number, then logs in with it straight away. Button clicks
 * validate the inputs and call one of three request methods. Each request method sets index and
 * posts through BaseActivity.initDataPost, and initDataOnSuccess uses index to decide how to parse
 * the reply. A successful login stores the token and user fields in BaseApplication and in
 * preferences, clears the guide flag and opens MainActivity. Text watchers and a checkbox give
 * live feedback on the form.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	private EditText et_phone, et_vcd, et_pwd, et_reset_pwd;
	private String mobile, passwd, code;
	private BaseModel mRegister;

	private ImageView forget_name_suc_iv, forget_vcd_err_iv;
	private CheckBox forget_pwd_show_password_btn;

	/**
	 * Tags which request is outstanding: 0 for the verification code, 1 for register, 4 for login.
	 * It starts at -1, and any reply that arrives while it is -1 is ignored. Each request
	 * overwrites it, so a reply is always parsed by the type of the most recent request.
	 */
	private int index = -1;
	/**
	 * Last parsed reply to the code request; the et_vcd watcher compares its code field with the
	 * typed text.
	 */
	private BaseModel mBaseModelVcdData;

	@Override
	protected void initDataOnSuccess(String result) {
		if (result != null) {
			// Code-request reply: a success code shows the "sent to your phone" toast, and
			// anything else shows the server message.
			if (index == 0) {
				Logs.i(result);
				mBaseModelVcdData = JSONObject.parseObject(result,
						BaseModel.class);
				Logs.i(mBaseModelVcdData.getCode() + "....");
				if (HttpConstant.RETURN_SUCESS.equals(mBaseModelVcdData
						.getCode())) {
					UiUtils.showToast(this, "验证码已下发至您的手机,请注意查收");
				} else {
					UiUtils.showToast(this, mBaseModelVcdData.getMessage());
				}
			} else if (index == 1) {
				mRegister = JSONObject.parseObject(result, BaseModel.class);
				Log.i("zyy", "注册" + mRegister.toString());
				if (HttpConstant.RETURN_SUCESS.equals(mRegister.getCode())) {
					UiUtils.showToast(this, "注册成功");
					BaseApplication.account = mRegister.getAccount();
					// Registration success chains straight into login with the same phone and the
					// confirm-password field, which onClick only accepts when it matches et_pwd.
					// This sets index to 4, so the next reply goes to the login branch.
					requestLogin(et_phone.getText().toString().trim(),
							et_reset_pwd.getText().toString().trim());
				} else {
					UiUtils.showToast(this, mRegister.getMessage());
				}
			} else if (index == 4) {
				org.json.JSONObject jsonobject;
				try {
					// The code is first read with org.json so that a failure message can be shown
					// before the reply is mapped onto LoginBaseModel.
					jsonobject = new org.json.JSONObject(result);
					if (!HttpConstant.RETURN_SUCESS.equals(jsonobject
							.getString("code"))) {
						UiUtils.showToast(this, jsonobject.getString("message"));
					} else {

						LoginBaseModel mLoginBaseModel = JSON.parseObject(
								result, LoginBaseModel.class);
						if (HttpConstant.RETURN_SUCESS.equals(mLoginBaseModel
								.getCode())) {
							LoginUserModel mLoginUserModel = mLoginBaseModel
									.getResultCode();
							// The token is saved even if the reply has no user object, and
							// BaseApplication.token is updated to match.
							PreferencesUtils.writeString(mContext, "token", mLoginBaseModel.getToken());
							BaseApplication.token = mLoginBaseModel.getToken();
							if (mLoginUserModel != null) {
								BaseApplication.mobile = mLoginUserModel
										.getMobile();
								BaseApplication.nickName = mLoginUserModel
										.getName();
								BaseApplication.account = mLoginUserModel
										.getAccount();
								// The stored password is the one typed here, because the login
								// reply does not carry it back.
								BaseApplication.pwd = et_pwd.getText()
										.toString().trim();
								BaseApplication.myHeadPic = mLoginUserModel
										.getImgUrl();
								// These preference keys are the ones SplashActivity reads on a
								// later launch to restore the session without logging in again.
								PreferencesUtils.writeString(mContext, "id",
										mLoginUserModel.getId());
								PreferencesUtils.writeString(mContext,
										"mobile", mLoginUserModel.getMobile());
								PreferencesUtils.writeString(mContext,
										"account",
										mLoginUserModel.getAccount());
								PreferencesUtils.writeString(mContext, "pwd",
										BaseApplication.pwd);
								PreferencesUtils.writeString(mContext, "name",
										mLoginUserModel.getName());
								PreferencesUtils.writeString(mContext, "imgUrl",
										mLoginUserModel.getImgUrl());
								
							}
							UiUtils.showToast(this, mLoginBaseModel.getMessage());
							
							// Clearing guide_flag makes SplashActivity skip the guide and go
							// straight to MainActivity from then on.
							PreferencesUtils.writeBoolean(mContext, Constant.GUIDEFILE, "guide_flag", false);
							// This screen finishes before MainActivity starts, so Back does not
							// return to the register form.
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
		return mInflater.inflate(R.layout.activity_register, null);
	}

	@Override
	protected void findViews() {
		mMainTv.setText("注册新用户");
		et_phone = (EditText) findId(R.id.et_phone);
		et_vcd = (EditText) findId(R.id.et_vcd);
		et_pwd = (EditText) findId(R.id.et_pwd);
		et_reset_pwd = (EditText) findId(R.id.et_reset_pwd);
		Button bt_vcd = (Button) findId(R.id.bt_vcd);
		Button bt_register = (Button) findId(R.id.bt_register);

		forget_name_suc_iv = (ImageView) findViewById(R.id.forget_name_suc_iv);
		forget_vcd_err_iv = (ImageView) findViewById(R.id.forget_vcd_err_iv);
		forget_pwd_show_password_btn = (CheckBox) findViewById(R.id.forget_pwd_show_password_btn);
		// One checkbox toggles both password fields between plain text and masked together.
		forget_pwd_show_password_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					et_pwd.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
					et_reset_pwd.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
				} else {
					et_pwd.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
					et_reset_pwd.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
				}
			}
		});

		bt_vcd.setOnClickListener(this);
		bt_register.setOnClickListener(this);

		et_phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Marks the phone field valid or invalid on every edit, using Utils.isMobile.
				if (Utils.isMobile(s.toString())) {
					forget_name_suc_iv
							.setBackgroundResource(R.drawable.forget_pwd_suc_bg);
				} else {
					forget_name_suc_iv
							.setBackgroundResource(R.drawable.forget_pwd_err_bg);
				}
			}
		});
		et_vcd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The icon turns to the success background only when a code reply has arrived and
				// its code field equals the typed text; otherwise it shows the error background.
				if (mBaseModelVcdData != null
						&& mBaseModelVcdData.getCode() != null
						&& mBaseModelVcdData.getCode().equals(s.toString())) {
					forget_vcd_err_iv
							.setBackgroundResource(R.drawable.forget_pwd_suc_bg);
				} else {
					forget_vcd_err_iv
							.setBackgroundResource(R.drawable.forget_pwd_err_bg);
				}

			}
		});

	}

	@Override
	public void onClick(View v) {
		// All four inputs are read on every click, whichever button was pressed, so the fields
		// reflect the form at that moment.
		mobile = UiUtils.getInputStr(et_phone);
		passwd = UiUtils.getInputStr(et_pwd);
		code = UiUtils.getInputStr(et_vcd);
		String reset_pwd = UiUtils.getInputStr(et_reset_pwd);

		switch (v.getId()) {
		case R.id.bt_register:
			// Checks run in order: empty phone, password or code first, then a password mismatch,
			// and only then the register request.
			if (UiUtils.isEmptyStr(mobile) || UiUtils.isEmptyStr(passwd)
					|| UiUtils.isEmptyStr(code)) {
				UiUtils.showToast(this, "手机号,密码,验证码不能为空");
			} else {
				if (!passwd.equals(reset_pwd)) {
					UiUtils.showToast(this, "两次密码输入不一致");
				} else {
					requestRegister(mobile, passwd, code);
				}
			}
			break;
		case R.id.bt_vcd:
			// Asking for a code needs only a phone number; its format is not checked here.
			if (UiUtils.isEmptyStr(mobile)) {
				UiUtils.showToast(this, "手机号不能为空");
			} else {
				requestCode(mobile);
			}
			break;
		}
	}

	private void requestLogin(String mobile, String passwd) {

		// index is set before the network check, so it changes even when nothing is sent.
		index = 4;
		if (NetWorkUtil.isNetworkAvailable(this)) {
			initDataPost(HttpConstant.LOGIN, new String[] { "mobile", "passwd" },
					new String[] { mobile, passwd });
		} else {
			UiUtils.showToast(this, getResources().getString(R.string.net_error));
		}

	}

	private void requestCode(String mobile) {
		// index 0 routes the reply to the code-request branch.
		index = 0;
		if (NetWorkUtil.isNetworkAvailable(this)) {
			initDataPost(HttpConstant.GETCODE, new String[] { "mobile" },
					new String[] { mobile });
		} else {
			UiUtils.showToast(this, getResources().getString(R.string.net_error));
		}
	}

	private void requestRegister(String mobile, String passwd, String code) {
		// index 1 routes the reply to the registration branch, which then starts the login.
		index = 1;
		if (NetWorkUtil.isNetworkAvailable(this)) {
			initDataPost(HttpConstant.REGISTER, new String[] { "mobile",
					"passwd", "code" }, new String[] { mobile, passwd, code });
		} else {
			UiUtils.showToast(this, getResources().getString(R.string.net_error));
		}
	}
}
