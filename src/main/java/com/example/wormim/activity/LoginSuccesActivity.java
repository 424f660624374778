/*
 * Shows a post-login screen that moves on to MainActivity either when the close icon is tapped or
 * after a 3000 ms delay, whichever comes first. It can also post a mobile number and password to
 * the login endpoint. A successful response is read twice: first as a raw JSONObject to check its
 * code, then as a LoginBaseModel. The token and user fields from that model are copied into static
 * BaseApplication fields and into preferences before MainActivity opens. The password stored comes
 * from the "pwd" intent extra read in findViews, so findViews must run before a response is
 * handled.
 */
package com.example.wormim.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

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

public class LoginSuccesActivity extends BaseActivity {
	
	private ImageView login_close_iv;
	private String pwd;
	
	@Override
	protected void initDataOnSuccess(String result) {
		if (null != result) {
			try {
				JSONObject jsonobject = new JSONObject(result);
				// On a code other than RETURN_SUCESS only the "message" field is read and the
				// model is never parsed. A missing "code" or "message" key throws JSONException,
				// which is caught and printed with no toast.
				if (HttpConstant.RETURN_SUCESS.equals(jsonobject
						.getString("code"))) {
					LoginBaseModel mLoginBaseModel = JSON.parseObject(result,
							LoginBaseModel.class);
					if (HttpConstant.RETURN_SUCESS.equals(mLoginBaseModel
							.getCode())) {
						LoginUserModel mLoginUserModel = mLoginBaseModel
								.getResultCode();

						// The token is saved even when the user model is null; only the per-user
						// fields below are skipped in that case.
						PreferencesUtils.writeString(mContext, "token",
								mLoginBaseModel.getToken());
						BaseApplication.token = mLoginBaseModel.getToken();
						if (mLoginUserModel != null) {
							BaseApplication.mobile = mLoginUserModel.getMobile();
							BaseApplication.nickName = mLoginUserModel.getName();
							BaseApplication.account = mLoginUserModel.getAccount();
							BaseApplication.pwd = pwd;
							BaseApplication.myHeadPic = mLoginUserModel
									.getImgUrl();

							PreferencesUtils.writeString(mContext, "id",
									mLoginUserModel.getId());
							PreferencesUtils.writeString(mContext, "mobile",
									mLoginUserModel.getMobile());
							PreferencesUtils.writeString(mContext, "account",
									mLoginUserModel.getAccount());
							PreferencesUtils.writeString(mContext, "pwd",BaseApplication.pwd);
							PreferencesUtils.writeString(mContext, "name",
									mLoginUserModel.getName());
							PreferencesUtils.writeString(mContext, "imgUrl",
									mLoginUserModel.getImgUrl());
						}
						UiUtils.showToast(this, mLoginBaseModel.getMessage());
						// guide_flag in the GUIDEFILE preference file is set to false before the
						// switch to MainActivity.
						PreferencesUtils.writeBoolean(mContext,
								Constant.GUIDEFILE,
								"guide_flag", false);
						finish();
						startActivity(new Intent(LoginSuccesActivity.this,
								MainActivity.class));
					} else {
						UiUtils.showToast(this, mLoginBaseModel.getMessage());
					}
				} else {
					UiUtils.showToast(this, jsonobject.getString("message"));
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
		
	}

	@Override
	protected View setContentView() {
		return mInflater.inflate(R.layout.activity_login_succes, null);
	}

	@Override
	protected void findViews() {
		hideHeadView();
		login_close_iv = (ImageView) findViewById(R.id.login_close_iv);
		pwd = getIntent().getStringExtra("pwd");
		login_close_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent mIntent = new Intent(LoginSuccesActivity.this,MainActivity.class);
				startActivity(mIntent);
				finish();
			}
		});
		
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// The delayed task still runs after the close icon has finished the activity; this
				// check keeps a second MainActivity from being started in that case.
				if (isFinishing()) {
					return;
				}
				Intent mIntent = new Intent(LoginSuccesActivity.this,MainActivity.class);
				startActivity(mIntent);
				finish();
			}
		}, 3000);
		
	}
	
	/**
	* @Title: requestLogin
	* @Description: 登录网络请求
	* @param mobile
	* @param passwd
	 */
	private void requestLogin(String mobile, String passwd) {
		// Without a network only the net_error toast is shown and nothing is posted.
		if (NetWorkUtil.isNetworkAvailable(this)) {
			initDataPost(HttpConstant.LOGIN, new String[] { "mobile", "passwd" },
					new String[] { mobile, passwd });
		} else {
			UiUtils.showToast(this, getResources().getString(R.string.net_error));
		}
	}

}
