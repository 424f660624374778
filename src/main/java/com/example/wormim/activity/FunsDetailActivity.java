/*
 * Shows one blog post passed in through the intent and lets the viewer open its images in a pager,
 * praise it, forward it or delete it. findViews fills every view from the WormImFriendModel extra
 * and wires the click handlers, and the "type" extra decides which of the buttons are shown.
 * Delete and praise both go through initDataGet from BaseActivity, and both replies arrive in the
 * same initDataOnSuccess, so the index field records which request was sent last to tell the
 * replies apart.
 */
package com.example.wormim.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.example.wormim.view.NoScrollGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class FunsDetailActivity extends BaseActivity {

	private NoScrollGridView mNoScrollGridView;

	private TextView tv_title, tv_content, tv_send, tv_delete, tv_zan,
			tv_nickname;
	private ImageView iv_avatar;
	private WormImFriendModel mWormImFriendModel;
	 String type;
	// last request sent: 0 = delete, 1 = praise
	private int index = -1;

	@Override
	protected View setContentView() {

		return mInflater.inflate(R.layout.item_list_detail, null);
	}

	@Override
	protected void findViews() {
		mMainTv.setText("文章详情");
		mNoScrollGridView = (NoScrollGridView) findId(R.id.gridview);
		iv_avatar = (ImageView) findId(R.id.iv_avatar);
		tv_title = (TextView) findId(R.id.tv_title);
		tv_content = (TextView) findId(R.id.tv_content);
		tv_send = (TextView) findId(R.id.tv_send);
		tv_delete = (TextView) findId(R.id.tv_delete);
		tv_zan = (TextView) findId(R.id.tv_zan);
		tv_nickname = (TextView) findId(R.id.tv_nickname);
		// "1" shows forward and praise and hides delete, "2" does the opposite, and any other
		// value leaves the layout's own visibility as it is.
		type = getIntent().getStringExtra("type");
		if (type.equals("1")) {
			tv_delete.setVisibility(View.GONE);
			tv_send.setVisibility(View.VISIBLE);
			tv_zan.setVisibility(View.VISIBLE);
		} else if (type.equals("2")) {
			tv_delete.setVisibility(View.VISIBLE);
			tv_send.setVisibility(View.GONE);
			tv_zan.setVisibility(View.GONE);
		}
		// The model is stored under this class's name as key, the same key used below when it is
		// handed on to ForWardActivity.
		mWormImFriendModel = (WormImFriendModel) getIntent()
				.getSerializableExtra(FunsDetailActivity.class.getName());
		tv_send.setText("转发" + mWormImFriendModel.getForward());
		mBitmapUtils.display(iv_avatar, HttpConstant.jsonHeadImgUrl
				+ mWormImFriendModel.getHeadpic());
		tv_title.setText(mWormImFriendModel.getTitle());
		tv_content.setText(mWormImFriendModel.getContent());
		tv_nickname.setText(mWormImFriendModel.getNick());
		// pics holds comma-separated image names, so "a.jpg,b.jpg" splits into two entries; an
		// empty value gives a zero-length array, which hides the grid and leaves the click
		// listener's loop nothing to copy.
		final String[] imageUrls = UiUtils.isEmptyStr(mWormImFriendModel.getPics()) ? new String[0]
				: mWormImFriendModel.getPics().split(",");
		mNoScrollGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		if (imageUrls != null && imageUrls.length != 0) {
			mNoScrollGridView.setVisibility(View.VISIBLE);
			mNoScrollGridView.setAdapter(new NoGridAdapter(imageUrls));
		} else {
			mNoScrollGridView.setVisibility(View.GONE);
		}
		mNoScrollGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The array is copied into an ArrayList because imageBrower passes it as a list
				// extra; position is the tapped cell and becomes the pager's starting index.
				ArrayList<String> tempList = new ArrayList<String>();
				for (int i = 0; i < imageUrls.length; i++) {
					tempList.add(imageUrls[i]);
				}
				imageBrower(position, tempList);

			}
		});

		tv_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				requestData(BaseApplication.token, mWormImFriendModel.getId());
			}
		});
		tv_zan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				requestZanData(BaseApplication.token,
						mWormImFriendModel.getId());
			}
		});
		tv_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent mIntent = new Intent(FunsDetailActivity.this,
						ForWardActivity.class);
				mIntent.putExtra(FunsDetailActivity.class.getName(),
						mWormImFriendModel);
				startActivity(mIntent);
			}
		});
	}

	private void requestZanData(String token, String blogId) {
		// index is set before the network check, so it changes even when no request goes out.
		index = 1;
		if (NetWorkUtil.isNetworkAvailable(this)) {
			String[] keys = { "token", "blogId" };
			String[] values = { token, blogId };
			initDataGet(HttpConstant.BLOG_PRAISE, keys, values);
		} else {
			UiUtils.showToast(this, getResources().getString(R.string.net_error));
		}
	}

	private void requestData(String token, String blogId) {
		index = 0;
		if (NetWorkUtil.isNetworkAvailable(this)) {
			String[] keys = { "token", "blogId" };
			String[] values = { token, blogId };
			initDataGet(HttpConstant.BLOG_DEL, keys, values);
		} else {
			UiUtils.showToast(this, getResources().getString(R.string.net_error));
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
	protected void initDataOnSuccess(String result) {
		if (result != null) {
			BaseModel mBaseModel = JSONObject.parseObject(result,
					BaseModel.class);
			// A delete closes the screen only when the server code equals RETURN_SUCESS; with any
			// other code the screen stays open and shows no message.
			if (index == 0) {
				if (mBaseModel.getCode().equals(HttpConstant.RETURN_SUCESS)) {
					finish();
				}
			} else if (index == 1) {
				UiUtils.showToast(this, "赞成功！");
			}
		}
	}

	@Override
	protected void initDataOnFailure(String failure) {
		UiUtils.showToast(this, failure);
	}

	/**
	 * Feeds the image grid; each cell loads jsonImgUrl followed by urls[position], so each entry
	 * must be a name relative to that base.
	 */
	class NoGridAdapter extends BaseAdapter {
		private String[] urls;

		public NoGridAdapter(String[] urls) {
			this.urls = urls;
		}

		@Override
		public int getCount() {
			return urls.length;
		}

		@Override
		public Object getItem(int position) {
			return urls[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new cell instead of reusing convertView; the options cache each
			// image in memory and on disk and decode it as RGB_565, which uses two bytes per pixel
			// instead of the four of ARGB_8888.
			View view = View.inflate(FunsDetailActivity.this,
					R.layout.item_gridview, null);
			ImageView imageView = (ImageView) view
					.findViewById(R.id.iv_image);
			
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
			ImageLoader.getInstance().displayImage(
					HttpConstant.jsonImgUrl + urls[position], imageView,
					options);
			return view;
		}
	}

	/**
	 * Hands the list and start index to ImagePagerActivity under "image_urls" and "image_index",
	 * the keys that screen must read back.
	 */
	protected void imageBrower(int position, ArrayList<String> urls) {
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}
}
