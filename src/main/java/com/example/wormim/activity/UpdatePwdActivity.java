/*
 * Runs the forgot-password screen: the user types a phone number, requests a verification code,
 * types that code and enters a new password twice. Every request shares the single index field,
 * set just before the request is sent, and initDataOnSuccess reads that value to decide how to
 * parse and use the reply. Pressing the code button first fetches a token and random code. A
 * successful reply then automatically posts them with the phone number for validation. The save
 * button checks the inputs locally and posts the reset, closing the screen only on a success code.
 */
package com.example.wormim.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.example.wormim.R;
import com.example.wormim.base.BaseActivity;
import com.example.wormim.base.BaseModel;
import com.example.wormim.engine.HttpConstant;
import com.example.wormim.model.RandomCodeModel;
import com.example.wormim.utils.Logs;
import com.example.wormim.utils.NetWorkUtil;
import com.example.wormim.utils.UiUtils;
import com.example.wormim.utils.Utils;

@SuppressWarnings("deprecation")
public class UpdatePwdActivity extends BaseActivity {

	private Button forget_vcd_btn;

	private ImageView forget_name_suc_iv;
	private EditText forget_name_phone_et;

	private ImageView forget_vcd_err_iv;
	private EditText forget_vcd_phone_et;

	private EditText forget_pwd_phone_et;
	private EditText forget_reset_pwd_phone_et;

	private Button forget_pwd_save_btn;

	private CheckBox forget_pwd_show_password_btn;

	/**
	 * Token and random code from the first reply; set only while index is 0, then read by the
	 * validation post and by the code field watcher.
	 */
	private RandomCodeModel mRandomCodeModel;
	/**
	 * Tag for how the next reply is read: 0 random code, 1 code by phone, 2 validation, 3 reset,
	 * -1 before any request. Only the latest value counts, so a reply is always read as the
	 * request that last set it.
	 */
	private int index = -1;

	/**
	 * Reply stored when index is 1.
	 */
	private BaseModel mBaseModelVcdData;
	/**
	 * Validation reply stored when index is 2; the code field shows the success icon only after
	 * this holds the success code.
	 */
	private BaseModel mBaseModelForgetData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initDataOnStart() {

	}

	@Override
	protected void initDataOnFailure(String result) {
		UiUtils.showToast(this, result);
	}

	@Override
	protected void initDataOnSuccess(String result) {
		Logs.i(result);
		// A null result is ignored whatever index holds, so nothing is shown to the user.
		if (result != null) {
			if (index == 0) {
				mRandomCodeModel = JSONObject.parseObject(result,
						RandomCodeModel.class);

				// Chains a second request from the same button press, using the returned token and
				// code plus whatever phone number is typed now; the call switches index to 2.
				requestForgetCheckVcdData(mRandomCodeModel.getToken(),
						forget_name_phone_et.getText().toString(),
						mRandomCodeModel.getRandomCode());

			} else if (index == 1) {
				mBaseModelVcdData = JSONObject.parseObject(result,
						BaseModel.class);
			} else if (index == 2) {
				mBaseModelForgetData = JSONObject.parseObject(result,
						BaseModel.class);
			} else if (index == 3) {
				BaseModel BaseModelPwd = JSONObject.parseObject(result,
						BaseModel.class);
				// Only an exact match with RETURN_SUCESS counts as success; otherwise the server
				// message is shown and the screen stays open.
				if (HttpConstant.RETURN_SUCESS.equals(BaseModelPwd.getCode())) {
					UiUtils.showToast(this, "重置密码成功！");
					finish();
				} else {
					UiUtils.showToast(this, BaseModelPwd.getMessage());
				}
			}
		}
	}

	@Override
	protected View setContentView() {
		return mInflater.inflate(R.layout.forget_pwd_activity_layout, null);
	}

	@SuppressLint("NewApi")
	@Override
	protected void findViews() {
		// Reuses the base title bar, hiding the right item and turning the back item into a white
		// text-only cancel label.
		mMainTv.setText("忘记密码");

		mRightTv.setVisibility(View.GONE);

		mBackTv.setBackground(null);
		mBackTv.setText("取消");
		mBackTv.setTextColor(Color.WHITE);
		forget_vcd_btn = (Button) findViewById(R.id.forget_vcd_btn);

		forget_name_phone_et = (EditText) findViewById(R.id.forget_name_phone_et);
		forget_name_suc_iv = (ImageView) findViewById(R.id.forget_name_suc_iv);

		forget_vcd_err_iv = (ImageView) findViewById(R.id.forget_vcd_err_iv);
		forget_vcd_phone_et = (EditText) findViewById(R.id.forget_vcd_phone_et);

		forget_pwd_phone_et = (EditText) findViewById(R.id.forget_pwd_phone_et);
		forget_reset_pwd_phone_et = (EditText) findViewById(R.id.forget_reset_pwd_phone_et);

		forget_pwd_save_btn = (Button) findViewById(R.id.forget_pwd_save_btn);
		forget_pwd_show_password_btn = (CheckBox) findViewById(R.id.forget_pwd_show_password_btn);

		forget_vcd_btn.setOnClickListener(clickListener);
		forget_pwd_save_btn.setOnClickListener(clickListener);
		// Unmasks or masks both password fields together, so the two entries are always shown the
		// same way.
		forget_pwd_show_password_btn
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							forget_pwd_phone_et
									.setTransformationMethod(HideReturnsTransformationMethod
											.getInstance());
							forget_reset_pwd_phone_et
									.setTransformationMethod(HideReturnsTransformationMethod
											.getInstance());
						} else {
							forget_pwd_phone_et
									.setTransformationMethod(PasswordTransformationMethod
											.getInstance());
							forget_reset_pwd_phone_et
									.setTransformationMethod(PasswordTransformationMethod
											.getInstance());
						}

					}
				});

		forget_name_phone_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// Runs after every edit, including clearing the field, and switches the icon
				// according to Utils.isMobile.
				if (Utils.isMobile(arg0.toString())) {
					forget_name_suc_iv
							.setBackgroundResource(R.drawable.forget_pwd_suc_bg);
				} else {
					forget_name_suc_iv
							.setBackgroundResource(R.drawable.forget_pwd_err_bg);
				}
			}
		});

		forget_vcd_phone_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// mRandomCodeModel is set whenever mBaseModelForgetData is, because validation
				// only follows a random-code reply. The match is exact: with code "4821", typing
				// "482" keeps the error icon until the last digit.
				if (mBaseModelForgetData != null
						&& HttpConstant.RETURN_SUCESS.equals(mBaseModelForgetData.getCode())
						&& mRandomCodeModel.getRandomCode().equals(arg0.toString())) {
					forget_vcd_err_iv
							.setBackgroundResource(R.drawable.forget_pwd_suc_bg);
				} else {
					forget_vcd_err_iv
							.setBackgroundResource(R.drawable.forget_pwd_err_bg);
				}
			}
		});

	}

	/**
	 * 验证验证码是否正确
	 * 
	 * @param token
	 * @param mobile
	 * @param code
	 */
	private void requestForgetCheckVcdData(String token, String mobile,
			String code) {
		// index is set before the network check, so when offline nothing is sent and the next
		// reply is still read as validation.
		index = 2;
		if (NetWorkUtil.isNetworkAvailable(this)) {
			initDataPost(HttpConstant.VALIDATE, new String[] { "token",
					"mobile", "code" }, new String[] { token, mobile, code });
		} else {
			UiUtils.showToast(this, getResources()
					.getString(R.string.net_error));
		}
	}

	/**
	 * 获取验证码
	 * 
	 * @param phone
	 */
	private void requestGetCode(String phone) {
		// Sets index to 1 so the reply is stored in mBaseModelVcdData.
		index = 1;
		if (NetWorkUtil.isNetworkAvailable(this)) {
			initDataPost(HttpConstant.RANDOMCODE, new String[] { "mobile" },
					new String[] { phone });
		} else {
			UiUtils.showToast(this, getResources()
					.getString(R.string.net_error));
		}
	}

	/**
	 * 忘记密码提交数据
	 * 
	 * @param phone
	 * @param vcd
	 * @param pwd
	 */
	private void requestGetForgetData(String phone, String vcd, String pwd) {
		// Sets index to 3 so the reply is checked for the reset success code.
		index = 3;
		if (NetWorkUtil.isNetworkAvailable(this)) {
			initDataPost(HttpConstant.RESETPASSWORD, new String[] { "mobile",
					"verificationCode", "password" }, new String[] { phone,
					vcd, pwd });
		} else {
			UiUtils.showToast(this, getResources()
					.getString(R.string.net_error));
		}
	}

	/**
	 * One listener serves both buttons and dispatches on the view id.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.forget_vcd_btn:
				String s = forget_name_phone_et.getText().toString();
				// Only emptiness is checked here, not Utils.isMobile; the GET sends no parameters,
				// and the phone number only reaches the server in the chained validation post.
				if (s.length() == 0) {
					UiUtils.showToast(UpdatePwdActivity.this, "手机号不能为空！");
				} else {
					index = 0;
					// 可以进行获取验证码
					if (NetWorkUtil.isNetworkAvailable(UpdatePwdActivity.this)) {
						initDataGet(HttpConstant.RANDOMCODE, new String[] {},
								new String[] {});
					} else {
						UiUtils.showToast(UpdatePwdActivity.this,
								getResources().getString(R.string.net_error));
					}
				}
				break;
			case R.id.forget_pwd_save_btn:
				// The checks run in order and only the first empty field is reported; both
				// password fields share the same message.
				if (forget_name_phone_et.length() == 0) {
					UiUtils.showToast(UpdatePwdActivity.this, "手机号不能为空！");
				} else if (forget_vcd_phone_et.length() == 0) {
					UiUtils.showToast(UpdatePwdActivity.this, "验证码不能为空！");
				} else if (forget_pwd_phone_et.length() == 0) {
					UiUtils.showToast(UpdatePwdActivity.this, "密码不能为空！");
				} else if (forget_reset_pwd_phone_et.length() == 0) {
					UiUtils.showToast(UpdatePwdActivity.this, "密码不能为空！");
				} else if (forget_pwd_phone_et.getText().toString()
						.equals(forget_reset_pwd_phone_et.getText().toString())) {
					requestGetForgetData(
							forget_name_phone_et.getText().toString(),
							forget_vcd_phone_et.getText().toString(),
							forget_pwd_phone_et.getText().toString());
				} else {
					UiUtils.showToast(UpdatePwdActivity.this, "两次密码输入不一致，请重新再试！");
				}
				break;

			}
		}
	};
}
