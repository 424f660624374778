/*
 * Drives the app's home screen. It sets the title bar, sends two GET requests (home data and
 * weather), then looks up six forecast slots, three shortcut labels and the banner pager, and
 * renders whichever response comes back. Both responses arrive in the same success callback, which
 * tells them apart by whether the JSON has a "focusPictures" key: banner data goes to flushView,
 * and anything else is parsed as weather. flushView fills the images and dots lists that the
 * page-change listener later reads to highlight the current dot. The callback writes into view
 * fields that findViews assigns only after issuing the requests, so those views must be found
 * before any response is handled.
 */
package com.example.wormim.fragment;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.wormim.R;
import com.example.wormim.activity.MainActivity;
import com.example.wormim.activity.RepairPhoneActivity;
import com.example.wormim.activity.TelListActivity;
import com.example.wormim.activity.WeatherActivity;
import com.example.wormim.adapter.ViewPagerAdapter;
import com.example.wormim.base.BaseFragment;
import com.example.wormim.engine.HttpConstant;
import com.example.wormim.model.WeatherModel;
import com.example.wormim.model.result.FocusPictureModel;
import com.example.wormim.model.result.ShopIndexModel;
import com.example.wormim.utils.NetWorkUtil;
import com.example.wormim.utils.UiUtils;
import com.example.wormim.view.InsideViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class IndexFragment extends BaseFragment implements GestureDetector.OnGestureListener,View.OnClickListener{

	/**
	 * Six forecast slots, each made of an icon, a high-temperature text and a date text. Slot one
	 * shows list entry 1 and slot six shows entry 6.
	 */
	private ImageView weather_next_one_iv;
	private TextView weather_next_one_tv;
	private TextView weather_next_one_week_tv;
	private TextView weather_next_two_tv;
	private ImageView weather_next_two_iv;
	private TextView weather_next_two_week_tv;
	private TextView weather_next_three_tv;
	private ImageView weather_next_three_iv;
	private TextView weather_next_three_week_tv;
	private TextView weather_next_four_tv;
	private ImageView weather_next_four_iv;
	private TextView weather_next_four_week_tv;
	private TextView weather_next_five_tv;
	private ImageView weather_next_five_iv;
	private TextView weather_next_five_week_tv;
	private TextView weather_next_sex_tv;
	private ImageView weather_next_sex_iv;
	private TextView weather_next_sex_week_tv;
	
	/**
	 * Holds the last parsed forecast list; entry 0 is never displayed.
	 */
	private List<WeatherModel> weatherModelList;
	
	private MainActivity mActivity;
	private ShopIndexModel mShopIndexModel;
	/**
	 * Kept so flushView can find the banner dot views after findViews returns.
	 */
	private View rootView;
	
	/**
	 * A null result is ignored. Any exception from parsing or from a short list is caught and
	 * printed, so views already updated before the failure keep their new values.
	 */
	@Override
	protected void initDataOnSuccess(String result) {
		try {
			if(result!=null){
				// 解析成java类
				JSONObject object = new JSONObject(result);
				// The presence of this key is the only thing that separates a banner response from
				// a weather response.
				if(object.has("focusPictures")){
					String focusPicturesStr =object.getString("focusPictures");
					// 解析焦图信息
					mFocusPictures = JSON.parseArray(focusPicturesStr, FocusPictureModel.class);
					// 显示信息
					flushView();
				}else{
					// 解析成java类
					WeatherModel mWeatherModel = com.alibaba.fastjson.JSONObject.parseObject(result, WeatherModel.class);
					// The weather payload carries its forecast as a nested JSON string in
					// resultvalue, which is parsed a second time into a list of the same model
					// class.
					if(mWeatherModel.getResultvalue()!=null){
						weatherModelList=com.alibaba.fastjson.JSONObject.parseArray(mWeatherModel.getResultvalue(), WeatherModel.class);
						// Only a null or empty list is rejected, but the code below reads indices
						// 1 through 6. A list of four entries, for example, fills slots one to
						// three and then throws at get(4), which lands in the catch.
						if(weatherModelList == null || weatherModelList.size()==0){
							return;
						}
						// The icon is chosen from the night condition string. The cloudy and
						// overcast values, and any unmatched value, give weather_2; the sunny
						// value gives weather_1; the thunderstorm value gives weather_3. A null
						// condition throws here. Every slot below uses the same mapping.
						if(weatherModelList.get(1).getWeanight().equals("多云")||weatherModelList.get(1).getWeanight().equals("阴")) {
							weather_next_one_iv.setBackgroundResource(R.drawable.weather_2);
						}else if(weatherModelList.get(1).getWeanight().equals("晴")){
							weather_next_one_iv.setBackgroundResource(R.drawable.weather_1);
						}else if(weatherModelList.get(1).getWeanight().equals("雷雨")){
							weather_next_one_iv.setBackgroundResource(R.drawable.weather_3);
						}else{
							weather_next_one_iv.setBackgroundResource(R.drawable.weather_2);
						}
						// The temperature text is the high value from getHtemp, and the text under
						// it comes from getDate.
						weather_next_one_tv.setText(weatherModelList.get(1).getHtemp());
						weather_next_one_week_tv.setText(weatherModelList.get(1).getDate());
						
						if(weatherModelList.get(2).getWeanight().equals("多云")||weatherModelList.get(2).getWeanight().equals("阴")) {
							weather_next_two_iv.setBackgroundResource(R.drawable.weather_2);
						}else if(weatherModelList.get(2).getWeanight().equals("晴")){
							weather_next_two_iv.setBackgroundResource(R.drawable.weather_1);
						}else if(weatherModelList.get(2).getWeanight().equals("雷雨")){
							weather_next_two_iv.setBackgroundResource(R.drawable.weather_3);
						}else{
							weather_next_two_iv.setBackgroundResource(R.drawable.weather_2);
						}
						weather_next_two_tv.setText(weatherModelList.get(2).getHtemp());
						weather_next_two_week_tv.setText(weatherModelList.get(2).getDate());
						
						if(weatherModelList.get(3).getWeanight().equals("多云")||weatherModelList.get(3).getWeanight().equals("阴")) {
							weather_next_three_iv.setBackgroundResource(R.drawable.weather_2);
						}else if(weatherModelList.get(3).getWeanight().equals("晴")){
							weather_next_three_iv.setBackgroundResource(R.drawable.weather_1);
						}else if(weatherModelList.get(3).getWeanight().equals("雷雨")){
							weather_next_three_iv.setBackgroundResource(R.drawable.weather_3);
						}else{
							weather_next_three_iv.setBackgroundResource(R.drawable.weather_2);
						}
						weather_next_three_tv.setText(weatherModelList.get(3).getHtemp());
						weather_next_three_week_tv.setText(weatherModelList.get(3).getDate());
						
						if(weatherModelList.get(4).getWeanight().equals("多云")||weatherModelList.get(4).getWeanight().equals("阴")) {
							weather_next_four_iv.setBackgroundResource(R.drawable.weather_2);
						}else if(weatherModelList.get(4).getWeanight().equals("晴")){
							weather_next_four_iv.setBackgroundResource(R.drawable.weather_1);
						}else if(weatherModelList.get(4).getWeanight().equals("雷雨")){
							weather_next_four_iv.setBackgroundResource(R.drawable.weather_3);
						}else{
							weather_next_four_iv.setBackgroundResource(R.drawable.weather_2);
						}
						weather_next_four_tv.setText(weatherModelList.get(4).getHtemp());
						weather_next_four_week_tv.setText(weatherModelList.get(4).getDate());
						
						if(weatherModelList.get(5).getWeanight().equals("多云")||weatherModelList.get(5).getWeanight().equals("阴")) {
							weather_next_five_iv.setBackgroundResource(R.drawable.weather_2);
						}else if(weatherModelList.get(5).getWeanight().equals("晴")){
							weather_next_five_iv.setBackgroundResource(R.drawable.weather_1);
						}else if(weatherModelList.get(5).getWeanight().equals("雷雨")){
							weather_next_five_iv.setBackgroundResource(R.drawable.weather_3);
						}else{
							weather_next_five_iv.setBackgroundResource(R.drawable.weather_2);
						}
						weather_next_five_tv.setText(weatherModelList.get(5).getHtemp());
						weather_next_five_week_tv.setText(weatherModelList.get(5).getDate());
						
						if(weatherModelList.get(6).getWeanight().equals("多云")||weatherModelList.get(6).getWeanight().equals("阴")) {
							weather_next_sex_iv.setBackgroundResource(R.drawable.weather_2);
						}else if(weatherModelList.get(6).getWeanight().equals("晴")){
							weather_next_sex_iv.setBackgroundResource(R.drawable.weather_1);
						}else if(weatherModelList.get(6).getWeanight().equals("雷雨")){
							weather_next_sex_iv.setBackgroundResource(R.drawable.weather_3);
						}else{
							weather_next_sex_iv.setBackgroundResource(R.drawable.weather_2);
						}
						weather_next_sex_tv.setText(weatherModelList.get(6).getHtemp());
						weather_next_sex_week_tv.setText(weatherModelList.get(6).getDate());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The start and failure callbacks do nothing, so an HTTP failure leaves the screen as laid
	 * out.
	 */
	@Override
	protected void initDataOnStart() {
		
	}
	
	@Override
	protected void initDataOnFailure(String failure) {
		
	}
	
	private InsideViewPager mViewPager;
	/**
	 * Built with this fragment as the listener, so the gesture callbacks below receive the
	 * banner's touch events.
	 */
	GestureDetector mGestureDetector = new GestureDetector(this);
	
	private ViewPagerAdapter viewPagerAdapter;
	
	// 焦点图片的image信息
	private List<ImageView> images = new ArrayList<ImageView>();
	// 焦点图片的点点信息
	private ArrayList<View> dots = new ArrayList<View>();
	// 焦点图片点点的id，放到数组中，方便通过下标操作
	private int[] dotIds = { R.id.dot_0, R.id.dot_1, R.id.dot_2, R.id.dot_3, R.id.dot_4 };
	// 记录当前正在界面显示的图片
	private int currrntItem;
	private int size = 5;//焦点图片的张数

	private List<FocusPictureModel> mFocusPictures=new ArrayList<FocusPictureModel>();

	/**
	 * Caches the host as MainActivity before inflating; the cast throws if the fragment is hosted
	 * by any other activity. The layout is inflated with no parent.
	 */
	@Override
	protected View setContentView() {
		mActivity = (MainActivity) getActivity();
		return mInflater.inflate(R.layout.fragment_index, null);
	}

	/**
	 * Sets the title text and hides the back control before the requests are sent.
	 */
	@Override
	protected void findViews(View rootView) {
		this.rootView = rootView;
		mMainTv.setText("虫子之家");
		mBackTv.setVisibility(View.GONE);
		requestIndexData();
		requestWeatherData();
		weather_next_one_tv = (TextView)rootView.findViewById(R.id.weather_next_one_tv);
		weather_next_one_iv = (ImageView)rootView.findViewById(R.id.weather_next_one_iv);
		weather_next_one_week_tv = (TextView)rootView.findViewById(R.id.weather_next_one_week_tv);
		
		weather_next_two_tv = (TextView)rootView.findViewById(R.id.weather_next_two_tv);
		weather_next_two_iv = (ImageView)rootView.findViewById(R.id.weather_next_two_iv);
		weather_next_two_week_tv = (TextView)rootView.findViewById(R.id.weather_next_two_week_tv);
		
		weather_next_three_tv = (TextView)rootView.findViewById(R.id.weather_next_three_tv);
		weather_next_three_iv = (ImageView)rootView.findViewById(R.id.weather_next_three_iv);
		weather_next_three_week_tv = (TextView)rootView.findViewById(R.id.weather_next_three_week_tv);
		
		weather_next_four_tv = (TextView)rootView.findViewById(R.id.weather_next_four_tv);
		weather_next_four_iv = (ImageView)rootView.findViewById(R.id.weather_next_four_iv);
		weather_next_four_week_tv = (TextView)rootView.findViewById(R.id.weather_next_four_week_tv);
		
		weather_next_five_tv = (TextView)rootView.findViewById(R.id.weather_next_five_tv);
		weather_next_five_iv = (ImageView)rootView.findViewById(R.id.weather_next_five_iv);
		weather_next_five_week_tv = (TextView)rootView.findViewById(R.id.weather_next_five_week_tv);
		
		weather_next_sex_tv = (TextView)rootView.findViewById(R.id.weather_next_sex_tv);
		weather_next_sex_iv = (ImageView)rootView.findViewById(R.id.weather_next_sex_iv);
		weather_next_sex_week_tv = (TextView)rootView.findViewById(R.id.weather_next_sex_week_tv);
		
		
		TextView tv_weather = (TextView)rootView.findViewById(R.id.tv_weather);
		TextView tv_tel = (TextView)rootView.findViewById(R.id.tv_tel);
		TextView tv_serve = (TextView)rootView.findViewById(R.id.tv_serve);
		
		// Each shortcut routes to onClick, which picks the target activity by view id.
		tv_weather.setOnClickListener(this);
		tv_tel.setOnClickListener(this);
		tv_serve.setOnClickListener(this);
		
		mViewPager = (InsideViewPager) rootView.findViewById(R.id.vp_banner);
		// 触摸事件
		mViewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returns the detector's result. Every gesture callback returns false, so the
				// touch is not consumed and the pager still handles its own swipes.
				return mGestureDetector.onTouchEvent(event);
			}
		});
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// The last adapter page only resets the stored index to 0 and leaves the dots
				// unchanged. Other positions are reduced modulo the image count: with three
				// images, position 4 highlights dot 1.
				if (position != viewPagerAdapter.getCount() - 1) {
					for (int i = 0; i < images.size(); i++) {
						// Dots are dimmed only when there are at least two dots and no more dots
						// than images, so a lone dot keeps its initial background.
						if (i == position % images.size() && dots.size()>1) {
							// 高亮
							dots.get(i).setBackgroundResource(R.drawable.homefrg_dot_icon_focused);
						} else if(dots.size()>1 && dots.size()<=images.size()){
							// 暗淡
							dots.get(i).setBackgroundResource(R.drawable.homefrgdot_icon_normal);
						}
					}
					// 保存当前显示的item位置
					currrntItem = position % images.size();
				} else {
					currrntItem = 0;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	
	/**
	 * Each gesture callback either does nothing or returns false, so the fragment neither acts on
	 * nor consumes any gesture.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
		return false;
	}

	/**
	 * A fresh Intent is built for each click. Ids other than the three shortcuts match no case and
	 * start nothing.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch(v.getId()){
		case R.id.tv_weather:
			intent.setClass(mActivity, WeatherActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_tel:
			intent.setClass(mActivity, TelListActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_serve:
			intent.setClass(mActivity, RepairPhoneActivity.class);
			startActivity(intent);
			break;
		}
		
	}
	
	/******************************************************* 请求数据 ************************************************************/
	/**
	 * @Description: (请求天气信息)
	 */
	private void requestWeatherData(){
		// When offline, only a toast is shown and no request is made, so the forecast slots keep
		// their layout defaults; nothing here retries later.
		if (NetWorkUtil.isNetworkAvailable(getActivity())) {
			initDataGet(HttpConstant.weatherUrls, new String[] { }, new String[] {});
		} else {
			UiUtils.showToast(getActivity(), getResources().getString(R.string.net_error));
		}
	}
	
	/**
	 * @Description: (请求首页数据)
	 */
	private void requestIndexData() {
		// Offline handling matches the weather request, and no banner pictures are added in that
		// case.
		if (NetWorkUtil.isNetworkAvailable(mActivity)) {
			initDataGet(HttpConstant.INDEX, null, null);
		} else {
			UiUtils.showToast(mActivity, getResources().getString(R.string.net_error));
		}
	}
	
	/*********************************************************** 显示数据 ***************************************************************/
	/**
	 * @Description: (显示数据)
	 */
	private void flushView() {
		// 添加焦点图片信息
		for (int i = 0; i < mFocusPictures.size(); i++) {
			// Each picture needs a matching entry in dotIds, which holds five dot ids, so a
			// sixth picture throws on the dot lookup. Only dots for the received pictures are made
			// visible.
			ImageView imageView = new ImageView(mActivity);
			// Each image URL is HttpConstant.jsonImgUrl with the picture's pic path appended;
			// loading into the view is handed to mBitmapUtils.
			if (mFocusPictures != null)
				mBitmapUtils.display(imageView, HttpConstant.jsonImgUrl+ mFocusPictures.get(i).getPic());
			imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The images and dots lists are appended to and never cleared here. A second banner
			// response adds its pictures after the first set, and its dot lookups start again at
			// dotIds index 0.
			images.add(imageView);
			// 添加焦点图片点点的信息
			View dotsview = rootView.findViewById(dotIds[i]);
			// Dot views are found by position in the already inflated layout and made visible.
			// Layout dots beyond the picture count are left as they are.
			dotsview.setVisibility(View.VISIBLE);
			dots.add(dotsview);
		}
		// The first call creates the adapter over the images list and attaches it to the pager.
		// Later calls pass the same list to setData and notify the adapter so the pager redraws.
		if (viewPagerAdapter == null) {
			viewPagerAdapter = new ViewPagerAdapter(mActivity, images);
			mViewPager.setAdapter(viewPagerAdapter);
		} else {
			viewPagerAdapter.setData(images);
			viewPagerAdapter.notifyDataSetChanged();
		}
	}
	
}
