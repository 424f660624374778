/*
 * Forwards a blog post with a comment. findViews reads the WormImFriendModel passed under
 * FunsDetailActivity's class name and shows its head picture, title and content. It restyles the
 * title bar's back and right buttons as plain white text. Tapping the right button posts the
 * token, the post id and the typed text to BLOG_FARWORD. The reply is parsed as a BaseModel: the
 * screen closes on success, and the server's message is shown either way.
 */
package com.example.wormim.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.wormim.R;
import com.example.wormim.application.BaseApplication;
import com.example.wormim.base.BaseActivity;
import com.example.wormim.base.BaseModel;
import com.example.wormim.engine.HttpConstant;
import com.example.wormim.model.WormImFriendModel;
import com.example.wormim.utils.NetWorkUtil;
import com.example.wormim.utils.UiUtils;

public class ForWardActivity extends BaseActivity {

	private EditText forward_et;
	private ImageView forward_icon_iv;
	private TextView forward_title_tv;
	private TextView forward_content_tv;
	private WormImFriendModel model;

	@Override
	protected void initDataOnSuccess(String result) {
		if (result != null) {
			BaseModel mBaseModel = JSONObject.parseObject(result, BaseModel.class);
			// The message toast follows finish too, so it is shown on success as well as failure.
			if (mBaseModel.getCode().equals(HttpConstant.RETURN_SUCESS)) {
				finish();
			}
			UiUtils.showToast(this, mBaseModel.getMessage());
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
		return mInflater.inflate(R.layout.forward_activity_layout, null);
	}

	/**
	 * setBackground exists only from API level 16; the annotation silences lint's check for it.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void findViews() {
		mMainTv.setText("转发微博");
		mBackTv.setBackground(null);
		mBackTv.setText("取消");
		mBackTv.setTextColor(Color.WHITE);
		
		mRightTv.setBackground(null);
		mRightTv.setText("发送");
		mRightTv.setTextColor(Color.WHITE);

		forward_et = (EditText) findId(R.id.forward_et);
		forward_icon_iv = (ImageView) findId(R.id.forward_icon_iv);
		forward_title_tv = (TextView) findId(R.id.forward_title_tv);
		forward_content_tv = (TextView) findId(R.id.forward_content_tv);

		// The extra's key is FunsDetailActivity's fully qualified class name; the sender must use
		// the same key.
		model = (WormImFriendModel) getIntent().getSerializableExtra(FunsDetailActivity.class.getName());
		// The head picture URL is jsonHeadImgUrl followed by the model's relative path.
		mBitmapUtils.display(forward_icon_iv, HttpConstant.jsonHeadImgUrl + model.getHeadpic());
		forward_title_tv.setText(model.getTitle());
		forward_content_tv.setText(model.getContent());
		
		mRightTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				requestData(BaseApplication.token, model.getId(), forward_et.getText().toString());
			}
		});

	}

	/**
	 * 转发微博
	 * 
	 * @param token
	 * @param blogId 想要转发的微博ID
	 * @param content
	 */
	private void requestData(String token, String blogId, String content) {
		if (NetWorkUtil.isNetworkAvailable(this)) {
			initDataPost(HttpConstant.BLOG_FARWORD, new String[] { "token", "blogId", "content" },
					new String[] { token, blogId, content });
		} else {
			UiUtils.showToast(this, getResources().getString(R.string.net_error));
		}
	}

}
