/*
 * Lists the logged-in user's articles from BLOG_LIST one page at a time and lets the user write a
 * new one. Pull-to-refresh and onResume reload page 1 and replace the list, while load-more asks
 * for the next page and appends it; the index field tells initDataOnSuccess which of the two to
 * do. FunsAdapter renders each article from the shared mWormImList, with its date, an optional
 * reply and an image grid filled by NoGridAdapter. Tapping a row opens FunsDetailActivity, and
 * tapping an image opens ImagePagerActivity through imageBrower.
 */
package com.example.wormim.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.wormim.R;
import com.example.wormim.application.BaseApplication;
import com.example.wormim.base.BaseActivity;
import com.example.wormim.base.BaseModel;
import com.example.wormim.engine.HttpConstant;
import com.example.wormim.model.WormImFriendModel;
import com.example.wormim.utils.Logs;
import com.example.wormim.utils.NetWorkUtil;
import com.example.wormim.utils.UiUtils;
import com.example.wormim.view.NoScrollGridView;
import com.example.wormim.view.RefreshLayout;
import com.selrelio.ui.emoji.EmojiEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的文章
 *
 */
public class MyPaperActivity extends BaseActivity {
	private RefreshLayout mypaper_referlayout;
	private ListView   mypaper_listview;
	private ImageView  mypaper_add_iv,mypaper_head_iv;
	private FunsAdapter mFunsAdapter;
	private List<WormImFriendModel> mWormImList;
	private TextView mypaper_date_tv,mypaper_name_tv;
	
	/**
	 * Number of articles asked for per request; it is sent as a string with every page request.
	 */
	private int pageSize = 10;
	/**
	 * One-based page to ask for next. Refresh and onResume reset it to 1 and each load-more adds
	 * one, so the first load-more after a refresh sends "2".
	 */
	private int pageNumber = 1;  
	/**
	 * Set before each request: 0 means the response replaces the list and 1 means it is appended.
	 */
	private int index = -1;
	
	@Override
	protected void initDataOnSuccess(String result) {
		// Any exception while parsing or binding is swallowed, which leaves the list and the
		// adapter as they were.
		try {
			Logs.i(result);
			 if(result != null){
				 BaseModel mBaseModel = JSONObject.parseObject(result, BaseModel.class);
				 // Only a success code touches the list; other codes are dropped here without a
				 // message.
				 if(mBaseModel.getCode().equals(HttpConstant.RETURN_SUCESS)){
					 if(index == 0){
						 // This replaces the list reference. FunsAdapter reads the mWormImList
						 // field on every call, so notifyDataSetChanged sees the new list. No
						 // resultCode gives an empty list.
						 mWormImList = JSONObject.parseArray(mBaseModel.getResultCode(), WormImFriendModel.class);
						 if(mWormImList == null){
							 mWormImList = new ArrayList<>();
						 }
					 }else if(index == 1){
						 // An empty or missing page leaves the list unchanged and only shows a
						 // toast. Appending relies on an earlier page-1 load having already set
						 // mWormImList.
						 List<WormImFriendModel> tempList = JSONObject.parseArray(mBaseModel.getResultCode(), WormImFriendModel.class);
						 if(tempList != null && tempList.size() != 0){
							 mWormImList.addAll(tempList);
						 }else{
							 UiUtils.showToast(this, "已加载新数据！");
						 }
					}
					// The adapter is created only once there is a list, because getCount reads
					// mWormImList.size(). After that it is only notified, an emptied list too.
					if(mWormImList != null){
						if(mFunsAdapter == null){
						   mFunsAdapter = new FunsAdapter();
						   mypaper_listview.setAdapter(mFunsAdapter);
						}else{
						   mFunsAdapter.notifyDataSetChanged();
						}						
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
		// Shows the failure text handed to this callback as a toast.
		UiUtils.showToast(this,failure);
	}

	@Override
	protected View setContentView() {
		return mInflater.inflate(R.layout.mypaper_activity_layout,null);
	}

	@Override
	protected void findViews() {
		mMainTv.setText("我的文章");
		mypaper_referlayout = (RefreshLayout) findId(R.id.mypaper_referlayout);
		mypaper_listview = (ListView)findViewById(R.id.mypaper_listview);
		mypaper_add_iv = (ImageView)findViewById(R.id.mypaper_add_iv);
		mypaper_head_iv = (ImageView)findViewById(R.id.mypaper_head_iv);
		mypaper_date_tv = (TextView)findViewById(R.id.mypaper_date_tv);
		mypaper_name_tv = (TextView)findViewById(R.id.mypaper_name_tv);
		// The header shows the user's nickname and avatar, taken from static fields of
		// BaseApplication.
		mypaper_name_tv.setText(BaseApplication.nickName);
		mBitmapUtils.display(mypaper_head_iv, BaseApplication.myHeadPic);
		mypaper_add_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { //写文章
				Intent mIntent = new Intent(MyPaperActivity.this,WritePaperActivity.class);
				startActivity(mIntent);
			}
		});
		mypaper_referlayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
			@Override
			public void onLoad() {
				// Marks the coming response as an append and moves to the next page before asking
				// for it.
				index = 1;
				pageNumber += 1;
				requestData(BaseApplication.token,pageSize+"",pageNumber+"");
				// This runs right after requestData returns, so the loading state is cleared
				// without waiting for initDataOnSuccess.
				mypaper_referlayout.setLoading(false);
			}
		});
		mypaper_referlayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Marks the coming response as a replacement and restarts from page 1.
				index = 0;
				pageNumber = 1;
				requestData(BaseApplication.token,pageSize+"",pageNumber+"");
				mypaper_referlayout.setRefreshing(false);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading page 1 on every resume also brings in an article just written in
		// WritePaperActivity once this screen returns.
		index = 0;
		pageNumber = 1;
		requestData(BaseApplication.token,pageSize+"",pageNumber+"");
	}
	
	/**
	 * Sends token, pageSize and pageNumber as string parameters. Without a network it only shows a
	 * toast, so no response arrives and the list stays as it was.
	 */
	private void requestData(String token,String pageSize,String pageNumber){
		if(NetWorkUtil.isNetworkAvailable(this)){
			initDataGet(HttpConstant.BLOG_LIST, new String[]{"token","pageSize","pageNumber"}, new String[]{token,pageSize,pageNumber});
		}else{
			UiUtils.showToast(this, this.getResources().getString(R.string.net_error));
		}
	}
	
	/**
	 * Reads the mWormImList field directly in getCount, getItem and getView, so it shows whatever
	 * list the field currently holds.
	 */
	class FunsAdapter extends BaseAdapter{
		/**
		 * Shared across rows; each getView call reassigns it to the holder of the row being bound
		 * before using it.
		 */
		PaperViewHolder mPaperViewHolder;
		@Override
		public int getCount() {
			return mWormImList.size();
		}

		@Override
		public Object getItem(int position) {
			return mWormImList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// If a row's data fails to bind, for example an add_time without a date part, the
			// exception is swallowed and the row is returned partly filled.
			try {
				final WormImFriendModel model = mWormImList.get(position);
				if(convertView == null){
					convertView = mInflater.inflate(R.layout.mypaper_item_list,null);
					mPaperViewHolder = new PaperViewHolder();
					mPaperViewHolder.mypaper_item_content_tv = (EmojiEditText)convertView.findViewById(R.id.mypaper_item_content_tv);
					mPaperViewHolder.mypaper_item_date_tv = (TextView)convertView.findViewById(R.id.mypaper_item_date_tv);
					mPaperViewHolder.mypaper_item_title_tv = (TextView)convertView.findViewById(R.id.mypaper_item_title_tv);
					mPaperViewHolder.mypaper_item_gridview = (NoScrollGridView) convertView.findViewById(R.id.mypaper_item_gridview);
					mPaperViewHolder.mypaper_item_title_date_tv = (TextView)convertView.findViewById(R.id.mypaper_item_title_date_tv);
					mPaperViewHolder.tv_replay=(TextView)convertView.findViewById(R.id.tv_replay);
					convertView.setTag(mPaperViewHolder);
				}else{
					mPaperViewHolder = (PaperViewHolder) convertView.getTag();
				}
				// For an add_time shaped "YYYY-MM-DD hh:mm:ss", the part before the space splits
				// into year, month and day. Index 2 is the day shown in the date box and index 1
				// is the month.
				String[] dateSlit = model.getAdd_time().split(" ")[0].split("-");
				mPaperViewHolder.mypaper_item_date_tv.setText(dateSlit[2]);
				mPaperViewHolder.mypaper_item_title_tv.setText(model.getTitle());
				// The two-digit month picks a Chinese month name; any other value leaves the
				// view's earlier text in place.
				if(dateSlit[1].equals("01")){
					mPaperViewHolder.mypaper_item_title_date_tv.setText("一月");
				}else if(dateSlit[1].equals("02")){
					mPaperViewHolder.mypaper_item_title_date_tv.setText("二月");
				}else if(dateSlit[1].equals("03")){
					mPaperViewHolder.mypaper_item_title_date_tv.setText("三月");
				}else if(dateSlit[1].equals("04")){
					mPaperViewHolder.mypaper_item_title_date_tv.setText("四月");
				}else if(dateSlit[1].equals("05")){
					mPaperViewHolder.mypaper_item_title_date_tv.setText("五月");
				}else if(dateSlit[1].equals("06")){
					mPaperViewHolder.mypaper_item_title_date_tv.setText("六月");
				}else if(dateSlit[1].equals("07")){
					mPaperViewHolder.mypaper_item_title_date_tv.setText("七月");
				}else if(dateSlit[1].equals("08")){
					mPaperViewHolder.mypaper_item_title_date_tv.setText("八月");
				}else if(dateSlit[1].equals("09")){
					mPaperViewHolder.mypaper_item_title_date_tv.setText("九月");
				}else if(dateSlit[1].equals("10")){
					mPaperViewHolder.mypaper_item_title_date_tv.setText("十月");
				}else if(dateSlit[1].equals("11")){
					mPaperViewHolder.mypaper_item_title_date_tv.setText("十一月");
				}else if(dateSlit[1].equals("12")){
					mPaperViewHolder.mypaper_item_title_date_tv.setText("十二月");
				}
				// Visibility is set in both branches because a recycled row may still carry the
				// previous article's state.
				if(model.getReplay() == null || model.getReplay().equals("")){
					mPaperViewHolder.tv_replay.setVisibility(View.GONE);
				}else{
					mPaperViewHolder.tv_replay.setVisibility(View.VISIBLE);
					mPaperViewHolder.tv_replay.setText(model.getReplay());
				}
				mPaperViewHolder.mypaper_item_content_tv.setText(model.getContent());
				mPaperViewHolder.mypaper_item_gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
				
				// pics is a comma-separated list of image paths, and an empty or missing pics gives
				// no cells and hides the grid. Each path is appended to HttpConstant.jsonImgUrl in
				// NoGridAdapter.
				final String[] imageUrls = UiUtils.isEmptyStr(model.getPics()) ? new String[0]
						: model.getPics().split(",");
				mPaperViewHolder.mypaper_item_gridview.setVisibility(imageUrls.length == 0 ? View.GONE : View.VISIBLE);
				// Each bind gives the grid a new adapter over this row's image paths.
				mPaperViewHolder.mypaper_item_gridview.setAdapter(new NoGridAdapter(imageUrls));
				
				// The listener is set on every bind so that it captures this row's model, not the
				// one the recycled view first showed.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent mIntent = new Intent(MyPaperActivity.this,FunsDetailActivity.class);
						// The article goes to the detail screen under the detail class's name,
						// together with type "2".
						mIntent.putExtra(FunsDetailActivity.class.getName(),model);
						mIntent.putExtra("type","2");
						startActivity(mIntent);
					}
				});
				mPaperViewHolder.mypaper_item_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						// The position here is the tapped image's index within this row, not the
						// row position. The paths are copied into an ArrayList because imageBrower
						// takes one.
						ArrayList<String> tempList = new ArrayList<>();
						for (int i = 0; i < imageUrls.length; i++) {
							tempList.add(imageUrls[i]);
						}	
						imageBrower(position, tempList);
					}
				});
			} catch (Exception e) {
			}
			return convertView;
		}
	}
	
	/**
	 * Passes the raw image paths, without the jsonImgUrl prefix, under "image_urls", and the
	 * starting image under "image_index".
	 */
	protected void imageBrower(int position, ArrayList<String> urls) {
	    Intent intent = new Intent(MyPaperActivity.this, ImagePagerActivity.class);
	    intent.putExtra("image_urls", urls);
	    intent.putExtra("image_index", position);
	    startActivity(intent);
	  }
	
	/**
	 * 文章图片九宫格
	 */
    class NoGridAdapter extends BaseAdapter {
    	/**
    	 * Paths of one article's images, one grid cell each.
    	 */
    	private String[] imageUrls;
    	
		public NoGridAdapter(String[] imageUrls) {
			super();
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
			// A fresh cell is inflated on each call; convertView is not used.
			View view = mInflater.inflate(R.layout.item_gridview, null);
			ImageView imageView = (ImageView)view.findViewById(R.id.iv_image);
			
			try {
				Logs.i(HttpConstant.jsonImgUrl+imageUrls[position]);
				mBitmapUtils.display(imageView,HttpConstant.jsonImgUrl+imageUrls[position]);
			} catch (Exception e) {
			}
			return view;
		}
	}
    
	
	/**
	 * Caches a row's child views; it is stored as the row's tag and read back when the row is
	 * recycled.
	 */
	class PaperViewHolder{
		EmojiEditText mypaper_item_content_tv;
		TextView mypaper_item_date_tv,mypaper_item_title_tv,mypaper_item_title_date_tv,tv_replay;
		NoScrollGridView mypaper_item_gridview;
	}
}
