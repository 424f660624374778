/*
 * Runs a reset-password screen. The user enters a phone number, fetches a random code and has it
 * validated against that number, then submits the typed code with a new password entered twice.
 * All replies arrive in one success callback, so the field index is set just before each request
 * and initDataOnSuccess reads it to decide how to parse the reply and what to do next. Getting a
 * code takes two chained calls, the code fetch and then the validation. Only a stored validation
 * reply with the success code lets the code field show its success icon.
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
import com.example.wormim.utils.NetWorkUtil;
import com.example.wormim.utils.UiUtils;
import com.example.wormim.utils.Utils;

/**
 * 忘记密码页面
 */
public class PersonForgetPwdActivity extends BaseActivity {

	private Button forget_vcd_btn;
	private EditText forget_name_phone_et;
	private ImageView forget_name_suc_iv, forget_vcd_err_iv;
	private EditText forget_vcd_phone_et;
	private EditText forget_pwd_phone_et, forget_reset_pwd_phone_et;
	/**
	 * Holds the token and random code from the fetch step; both are reused in the validation
	 * request and in the code-field check.
	 */
	private RandomCodeModel mRandomCodeModel;
	/**
	 * mBaseModelForgetData keeps the validation reply and gates the success icon beside the code
	 * field.
	 */
	private BaseModel mBaseModelVcdData,mBaseModelForgetData;
	private Button forget_pwd_save_btn;
	private CheckBox forget_pwd_show_password_btn;
	/**
	 * Tags the request in flight for initDataOnSuccess: 0 is the random-code fetch, 1 the code
	 * request, 2 the validation and 3 the password reset. -1 means nothing has been sent yet and
	 * matches no branch.
	 */
	private int index = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initDataOnSuccess(String result) {
		// A null reply is ignored, leaving index and every stored model as they were.
		if (result != null) {
			if (index == 0) {
				mRandomCodeModel = JSONObject.parseObject(result,
						RandomCodeModel.class);
				// Chains straight into validation, sending the fetched token and random code with
				// whatever phone number the field holds at this moment. This sets index to 2
				// before that reply comes back.
				requestForgetCheckVcdData(mRandomCodeModel.getToken(),
						forget_name_phone_et.getText().toString(),
						mRandomCodeModel.getRandomCode());
			} else if (index == 1) {
				mBaseModelVcdData = JSONObject
						.parseObject(result, BaseModel.class);
			}else if (index == 2) {
				mBaseModelForgetData = JSONObject.parseObject(result, BaseModel.class);
			} else if (index == 3) {
				// The reset reply's message is shown whatever its code, but the screen closes only
				// when the code equals RETURN_SUCESS.
				BaseModel mForgetData = JSONObject.parseObject(result, BaseModel.class);
				UiUtils.showToast(this, mForgetData.getMessage());
				if (HttpConstant.RETURN_SUCESS.equals(mForgetData.getCode())) {
					finish();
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
		return mInflater.inflate(R.layout.forget_pwd_activity_layout, null);
	}

	@SuppressLint("NewApi")
	@Override
	protected void findViews() {
		mMainTv.setText("修改密码");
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

		forget_vcd_btn.setOnClickListener(buttonClickListener);
		forget_pwd_save_btn.setOnClickListener(buttonClickListener);
		
		// Keeps both password fields in step: checked shows their text as typed, and unchecked
		// masks it again.
		forget_pwd_show_password_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					forget_pwd_phone_et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					forget_reset_pwd_phone_et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					forget_pwd_phone_et.setTransformationMethod(PasswordTransformationMethod.getInstance());
					forget_reset_pwd_phone_et.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}
		});

		forget_name_phone_et.addTextChangedListener(new TextWatcher() {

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
				// Runs after every edit, so the icon beside the phone field tracks whether the
				// whole current text passes Utils.isMobile. For example, deleting one digit from a
				// valid number switches it back to the error background.
				if (Utils.isMobile(s.toString())) {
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
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Success needs all three: a stored validation reply, that reply's code equal to
				// RETURN_SUCESS, and the typed text exactly equal to the fetched random code.
				// Before any validation, the null check sends it straight to the error icon.
				if (mBaseModelForgetData != null && HttpConstant.RETURN_SUCESS.equals(mBaseModelForgetData.getCode())
						&& mRandomCodeModel.getRandomCode().equals(s.toString())) {
					forget_vcd_err_iv
							.setBackgroundResource(R.drawable.forget_pwd_suc_bg);
				} else {
					forget_vcd_err_iv
							.setBackgroundResource(R.drawable.forget_pwd_err_bg);
				}
			}
		});

	}

	private void requestForgetCheckVcdData(String token, String mobile,
			String code) {
		// Set before posting so the reply lands in the index 2 branch; with no network nothing is
		// sent, but index still reads 2.
		index = 2;
		if (NetWorkUtil.isNetworkAvailable(this)) {
			initDataPost(HttpConstant.VALIDATE, new String[] { "token",
					"mobile", "code" }, new String[] { token, mobile, code });
		} else {
			UiUtils.showToast(this, getResources().getString(R.string.net_error));
		}
	}
	
	
	private void requestGetCode(String mobile) {
		index = 1;
		if (NetWorkUtil.isNetworkAvailable(this)) {
			initDataPost(HttpConstant.RANDOMCODE, new String[] { "mobile" }, new String[] { mobile });
		} else {
			UiUtils.showToast(this, getResources().getString(R.string.net_error));
		}
	}
	
	
	/**
	 * Posts the code as typed in the field, independent of the random code fetched earlier.
	 */
	private void requestGetForgetData(String mobile, String verificationCode, String password) {
		index = 3;
		if (NetWorkUtil.isNetworkAvailable(this)) {
			initDataPost(HttpConstant.RESETPASSWORD, new String[] { "mobile",
					"verificationCode", "password" }, new String[] { mobile,
					verificationCode, password });
		} else {
			UiUtils.showToast(this, getResources().getString(R.string.net_error));
		}
	}
	
	
	View.OnClickListener buttonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String mobile = forget_name_phone_et.getText().toString();
			switch (v.getId()) {
			// An empty phone field stops the fetch. Otherwise the random-code GET goes out with no
			// parameters, and the number is attached only in the validation step that follows.
			case R.id.forget_vcd_btn:
				if (mobile.length() != 0) {
					index = 0;
					if (NetWorkUtil.isNetworkAvailable(PersonForgetPwdActivity.this)) {
						initDataGet(HttpConstant.RANDOMCODE, new String[] {}, new String[] {});
					} else {
						UiUtils.showToast(PersonForgetPwdActivity.this, getResources().getString(R.string.net_error));
					}
				} else {
					UiUtils.showToast(PersonForgetPwdActivity.this,
							"手机号不能为空！");
				}
				break;
			case R.id.forget_pwd_save_btn:
				// Checks run in field order and only the first failing one is reported. The two
				// passwords must match exactly with no trimming, so "abc" and "abc " are rejected.
				if (forget_name_phone_et.length() == 0) {
					UiUtils.showToast(PersonForgetPwdActivity.this,
							"手机号不能为空！");
				} else if (forget_vcd_phone_et.length() == 0) {
					UiUtils.showToast(PersonForgetPwdActivity.this,
							"验证码不能为空！");
				} else if (forget_pwd_phone_et.length() == 0) {
					UiUtils.showToast(PersonForgetPwdActivity.this,
							"密码不能为空！");
				} else if (forget_reset_pwd_phone_et.length() == 0) {
					UiUtils.showToast(PersonForgetPwdActivity.this,
							"密码不能为空！");
				} else if (!forget_pwd_phone_et.getText().toString().equals(forget_reset_pwd_phone_et.getText().toString())) {
					UiUtils.showToast(PersonForgetPwdActivity.this,
							"两次密码输入不一致，请重新再试！");
				} else {
					requestGetForgetData(forget_name_phone_et.getText().toString(),
							forget_vcd_phone_et.getText().toString(),
							forget_pwd_phone_et.getText().toString());
				}
				break;
			default:
				break;
			}
		}
	};


}
