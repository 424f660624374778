/*
 * Lets the user set their sex with two radio buttons and save it to the member update endpoint.
 * The field sex holds the value to send. It starts from the intent extra "sex", is updated by the
 * radio group listener whenever the choice changes, and is read by the save button. The server
 * reply is handled in initDataOnSuccess, which toasts the message and closes the screen on the
 * success code.
 */
package com.example.wormim.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONObject;
import com.example.wormim.R;
import com.example.wormim.application.BaseApplication;
import com.example.wormim.base.BaseActivity;
import com.example.wormim.base.BaseModel;
import com.example.wormim.engine.HttpConstant;
import com.example.wormim.utils.NetWorkUtil;
import com.example.wormim.utils.UiUtils;

/**
 * 修改性别
 * 
 */
public class UpdatePersonSexActivity extends BaseActivity {

	private RadioGroup updateperson_sex_rg;
	private RadioButton person_sex_man_btn;
	private RadioButton person_sex_woman_btn;
	/**
	 * Uses "1" for man and "0" for woman, the same codes findViews reads from the intent.
	 */
	private String sex = "";

	@Override
	protected void initDataOnSuccess(String result) {
		if (result != null) {
			BaseModel mBaseModel = JSONObject.parseObject(result,
					BaseModel.class);
			if (mBaseModel.getCode().equals(HttpConstant.RETURN_SUCESS)) {
				UiUtils.showToast(UpdatePersonSexActivity.this, mBaseModel.getMessage());
				this.finish();
			} else {
				UiUtils.showToast(UpdatePersonSexActivity.this, mBaseModel.getMessage());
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
		return mInflater.inflate(R.layout.update_person_sex_activity_layout,
				null);
	}

	@Override
	protected void findViews() {
		mMainTv.setText("性别");
		sex = getIntent().getStringExtra("sex");
		person_sex_man_btn = (RadioButton) findViewById(R.id.person_sex_man_btn);
		person_sex_woman_btn = (RadioButton) findViewById(R.id.person_sex_woman_btn);
		// A null, empty or unrecognised value leaves both buttons unchecked. These checks run
		// before the group listener is attached, so they do not overwrite sex, which keeps the
		// value from the intent.
		if (sex != null && !sex.equals("")) {
			if (sex.equals("0")) {
				person_sex_woman_btn.setChecked(true);
				person_sex_man_btn.setChecked(false);
			} else if (sex.equals("1")){
				person_sex_woman_btn.setChecked(false);
				person_sex_man_btn.setChecked(true);
			}
		}

		updateperson_sex_rg = (RadioGroup) findViewById(R.id.updateperson_sex_rg);

		mRightTv.setText("保存");
		mRightTv.setTextColor(Color.WHITE);
		mRightTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestUpdatePersonInfo(BaseApplication.token, sex);
			}
		});

		updateperson_sex_rg
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// The choice is read from the checked button's visible text, not its id,
						// so changing the button labels in the layout would stop sex from
						// changing. For example, tapping the button reading 男 sets sex to "1".
						RadioButton radiobutton = (RadioButton) findViewById(group
								.getCheckedRadioButtonId());
						if (radiobutton.getText().toString().trim().equals("男")) {
							sex = "1";
						} else if (radiobutton.getText().toString().trim().equals("女")) {
							sex = "0";
						}
					}
				});
	}

	/**
	 * 更新用户信息
	 */
	private void requestUpdatePersonInfo(String token, String sex) {
		if (NetWorkUtil.isNetworkAvailable(this)) {
			// Sends the value passed in from the save button. When offline, only a network-error
			// toast is shown.
			initDataPost(HttpConstant.MEMBER_UPDATE, new String[] { "token",
					"sex" }, new String[] { token, sex });
		} else {
			UiUtils.showToast(UpdatePersonSexActivity.this, getResources().getString(
					R.string.net_error));
		}
	}
}
