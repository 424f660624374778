/*
 * Shows a list of blog posts from the BLOG_INDEX request below the user's own name and head
 * picture, and lets the user praise, forward or open each post or view its images. Two requests
 * share one response path. requestData sets index to 0 and requestZanData sets it to 1 before
 * sending, and initDataOnSuccess reads the response as a post list or a praise result according to
 * that field. FunsAdapter reads the mWormImList field on every call, so replacing that list and
 * notifying is enough to refresh the rows. Each row builds a NoGridAdapter for its comma-separated
 * picture names, and a grid tap hands those names to ImagePagerActivity.
 */
package com.example.wormim.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.wormim.R;
import com.example.wormim.activity.ForWardActivity;
import com.example.wormim.activity.FunsDetailActivity;
import com.example.wormim.activity.ImagePagerActivity;
import com.example.wormim.activity.MyPaperActivity;
import com.example.wormim.application.BaseApplication;
import com.example.wormim.base.BaseFragment;
import com.example.wormim.base.BaseModel;
import com.example.wormim.engine.HttpConstant;
import com.example.wormim.model.WormImFriendModel;
import com.example.wormim.model.result.SocaliMessageModel;
import com.example.wormim.utils.Logs;
import com.example.wormim.utils.NetWorkUtil;
import com.example.wormim.utils.UiUtils;
import com.example.wormim.view.NoScrollGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrelio.ui.emoji.EmojiEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * 虫粉推荐界面
 */
public class FunsFragment extends BaseFragment {
	private ListView listview;
	/**
	 * pageSize and pageNumber are sent unchanged by the single list request. index stays -1 until
	 * a request is sent, and a response that arrives while it is -1 matches neither branch.
	 */
	private int pageSize = 10, pageNumber = 1, index = -1;
	private ArrayList<SocaliMessageModel> itemEntities;
	private List<WormImFriendModel> mWormImList;
	private FunsAdapter mFunsAdapter;
	private TextView funs_name_tv;
	private ImageView funs_head_iv;
	@Override
	protected void initDataOnSuccess(String result) {
		Logs.i(result);
		try {
			if (result != null) {
				// Any parse or null error is swallowed by the empty catch below, so a bad response
				// shows nothing.
				BaseModel mBaseModel = JSONObject.parseObject(result, BaseModel.class);
				if (index == 0) {// 列表
					// An empty or missing resultCode keeps the previous list.
					if (mBaseModel.getCode().equals(HttpConstant.RETURN_SUCESS)
							&& mBaseModel.getResultCode() != null
							&& !mBaseModel.getResultCode().equals("")) {
						// The parsed list replaces the field. The adapter is created and attached
						// on the first success and only notified afterwards.
						mWormImList = JSONObject.parseArray(
								mBaseModel.getResultCode(),
								WormImFriendModel.class);
						if (mFunsAdapter == null) {
							mFunsAdapter = new FunsAdapter();
							listview.setAdapter(mFunsAdapter);
						} else
							mFunsAdapter.notifyDataSetChanged();
					}
				} else if (index == 1) {
					// Only a success gives feedback; a praise answered with another code is
					// silent.
					if (mBaseModel.getCode()
							.equals(HttpConstant.RETURN_SUCESS)) {
						UiUtils.showToast(getActivity(), "赞成功！");
					}
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void initDataOnStart() {

	}

	@Override
	protected void initDataOnFailure(String failure) {
		UiUtils.showToast(getActivity(), failure);
	}

	@Override
	protected View setContentView() {
		return mInflater.inflate(R.layout.fragment_funs, null);
	}

	@Override
	protected void findViews(View rootView) {
		mMainTv.setText("虫粉推荐");
		// Starts empty; the first successful list response replaces it.
		mWormImList = new ArrayList<>();
		 listview = (ListView) rootView.findViewById(R.id.listview);
		 funs_name_tv = (TextView) rootView.findViewById(R.id.funs_name_tv);
		 funs_head_iv = (ImageView) rootView.findViewById(R.id.funs_head_iv);
		 funs_name_tv.setText(BaseApplication.nickName);
		 // The header shows the nickname and head picture held in BaseApplication, not data from
		 // the list response.
		 mBitmapUtils.display(funs_head_iv, BaseApplication.myHeadPic);
		 // 博客列表，索引值index=0
		requestData(BaseApplication.token, pageSize, pageNumber);
		 funs_head_iv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// 进入我的虫纸
					Intent mIntent = new Intent(getActivity(), MyPaperActivity.class);
					startActivity(mIntent);
				}
			});
	}
	// 博客列表
	private void requestData(String token, int pageSize, int pageCount) {
		// Set before the network check, so even a request that is never sent marks the next
		// response as a list.
		index = 0;
		// The pageCount parameter carries the pageNumber value. Without network only a toast is
		// shown, and no failure callback runs.
		if (NetWorkUtil.isNetworkAvailable(getActivity()))
			initDataGet(HttpConstant.BLOG_INDEX, new String[] {
					"token", "pageSize",
					"pageCount" }, new String[] { token,
					pageSize + "", pageCount + "" });
		else
			UiUtils.showToast(getActivity(),
					getResources().getString(R.string.net_error));
	}

	// 图片浏览
	protected void imageBrower(int position, ArrayList<String> urls) {
		// urls are the raw picture names from pics, without the jsonImgUrl prefix that the grid
		// adds when it shows them; position is the index of the tapped cell.
		Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		getActivity().startActivity(intent);
	}

	// 赞操作
	private void requestZanData(String token, String blogId) {
		// Marks the next response as a praise result.
		index = 1;
		if (NetWorkUtil.isNetworkAvailable(getActivity()))
			initDataGet(HttpConstant.BLOG_PRAISE, new String[] {
					"token", "blogId" }, new String[] { token,
					blogId });
		else
			UiUtils.showToast(getActivity(),
					getResources().getString(R.string.net_error));
	}

	/**
	 * Row adapter over the outer mWormImList. Count, items and row views all read that field at
	 * call time.
	 */
	class FunsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mWormImList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return mWormImList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View view, ViewGroup arg2) {
			ViewHolder holder;
			final WormImFriendModel mWormImFriendModel = mWormImList.get(arg0);
			// A recycled row reuses the ViewHolder stored in its tag; only a new row inflates
			// item_list and looks up its children.
			if (view == null) {
				holder = new ViewHolder();
				view = View.inflate(getActivity(), R.layout.item_list, null);
				holder.iv_avatar = (ImageView) view
						.findViewById(R.id.iv_avatar);
				holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
				holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
				holder.tv_content = (EmojiEditText) view.findViewById(R.id.tv_content);
				holder.gridview = (NoScrollGridView) view.findViewById(R.id.gridview);
				holder.tv_select = (TextView) view.findViewById(R.id.tv_select);
				holder.tv_send = (TextView) view.findViewById(R.id.tv_send);
				holder.tv_zan = (TextView) view.findViewById(R.id.tv_zan);
				holder.tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
				holder.tv_replay = (TextView) view.findViewById(R.id.tv_replay);			
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.tv_title.setText(mWormImFriendModel.getTitle());
			holder.tv_content.setText(mWormImFriendModel.getContent());
			holder.tv_time.setText(mWormImFriendModel.getAdd_time());
			 //显示昵称
			holder.tv_nickname.setText(mWormImFriendModel.getNick());
			//显示回复信息，如果有回复
			if(mWormImFriendModel.getReplay() == null || mWormImFriendModel.getReplay().equals("")){
				holder.tv_replay.setVisibility(View.GONE);
			} else {
				holder.tv_replay.setVisibility(View.VISIBLE);
				holder.tv_replay.setText(mWormImFriendModel.getReplay());
			}
			// The avatar URL is jsonHeadImgUrl followed by the headpic value.
			mBitmapUtils.display(holder.iv_avatar,HttpConstant.jsonHeadImgUrl+mWormImFriendModel.getHeadpic());
			// pics is comma-separated: "a.jpg,b.jpg" gives two cells, and an empty or missing pics
			// none, which hides the grid. Each entry is prefixed with jsonImgUrl when the cell loads.
			final String[] imageUrls = UiUtils.isEmptyStr(mWormImFriendModel.getPics()) ? new String[0]
					: mWormImFriendModel.getPics().split(",");
			// A transparent selector hides the grid's press highlight.
			holder.gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
			if (imageUrls == null || imageUrls.length == 0) {
				holder.gridview.setVisibility(View.GONE);
			} else {
				holder.gridview.setVisibility(View.VISIBLE);
				// A new NoGridAdapter is built on every bind, because a recycled row's grid may
				// still hold another post's pictures.
				holder.gridview.setAdapter(new NoGridAdapter(imageUrls));
			}
			// The forward label ends with the post's forward count.
			holder.tv_send.setText("转发" + mWormImFriendModel.getForward());
			holder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Copies the row's picture names into a list for the intent extra.
					ArrayList<String> tempList = new ArrayList<>();
					for (int i = 0; i < imageUrls.length; i++) {
						tempList.add(imageUrls[i]);
					}
					imageBrower(position, tempList);
				}

			});
			holder.tv_zan.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Sends the praise for this row's post id. The toast for the response comes
					// from initDataOnSuccess through index 1.
					requestZanData(BaseApplication.token,
							mWormImFriendModel.getId());

				}
			});
			holder.tv_send.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent mIntent = new Intent(getActivity(), ForWardActivity.class);
					// ForWardActivity receives the whole post, keyed by the FunsDetailActivity
					// class name.
					mIntent.putExtra(FunsDetailActivity.class.getName(), mWormImFriendModel);
					getActivity().startActivity(mIntent);
				}
			});
			holder.tv_select.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					/**
					 *  跳转详情
					 */
					Intent mIntent = new Intent(getActivity(),
							FunsDetailActivity.class);
					mIntent.putExtra(
							FunsDetailActivity.class.getName(),
							mWormImFriendModel);
					// type "1" is passed alongside the post under the same key used for
					// forwarding.
					mIntent.putExtra("type", "1");
					getActivity().startActivity(mIntent);
				}
			});
			return view;
		}
	}

	/**
	 * Holds a row's child views, so getView looks them up once per inflated row.
	 */
	class ViewHolder {
		private ImageView iv_avatar;
		private TextView tv_title;
		private TextView tv_time;
		private EmojiEditText tv_content;
		private NoScrollGridView gridview;
		private TextView tv_select;
		private TextView tv_send;
		private TextView tv_zan;
		private TextView tv_nickname;
		private TextView tv_replay;
		
	}

	/**
	 * Grid adapter over one post's picture names; position maps straight to an array index.
	 */
	class NoGridAdapter extends BaseAdapter {
		private String[] imageUrls;

		public NoGridAdapter(String[] imageUrls) {
			this.imageUrls = imageUrls;
		}

		@Override
		public int getCount() {
			return imageUrls.length;
		}

		@Override
		public Object getItem(int position) {
			return imageUrls[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is always replaced by a fresh item_gridview inflation, so no cell view
			// is reused.
			convertView = View.inflate(getActivity(), R.layout.item_gridview,
					null);
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.iv_image);
			DisplayImageOptions options = null;
			// Images are cached in memory and on disk and decoded as RGB_565, two bytes per pixel
			// with no alpha. The URL is jsonImgUrl followed by the picture name.
			options = new DisplayImageOptions.Builder().cacheInMemory(true)
					.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
			ImageLoader
					.getInstance()
					.displayImage(HttpConstant.jsonImgUrl + imageUrls[position],
							imageView, options);
			return convertView;
		}

	}
}
