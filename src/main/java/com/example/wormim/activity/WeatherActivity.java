/*
 * Shows a three-page weather forecast for a fixed location. findViews starts the forecast GET
 * request and builds a ViewPager over three pages inflated from one layout, held in
 * mWeatherViewList and served by MyViewPagerAdapter. initDataOnSuccess replaces weatherModelList
 * with the parsed entries and fills the page on screen. Each later page change refills the
 * selected page from the same list and moves the highlighted dot. findViewByView rebinds the
 * shared view fields into whichever page it fills, so after each call they point into that page.
 */
package com.example.wormim.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.wormim.R;
import com.example.wormim.base.BaseActivity;
import com.example.wormim.engine.HttpConstant;
import com.example.wormim.model.WeatherModel;
import com.example.wormim.utils.NetWorkUtil;
import com.example.wormim.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 天气界面
 * 
 */
public class WeatherActivity extends BaseActivity {

	/** 天气默认 */
	private ImageView weather_show__iv;

	/**
	 * Forecast entries parsed from the response. The list is replaced, not appended to, on each
	 * successful reply. Entry n+1 feeds the main panel of page n, and entries n+2 to n+4 feed its
	 * three smaller slots.
	 */
	private List<WeatherModel> weatherModelList;
	/**
	 * These view fields are not bound in findViews. findViewByView looks them up again inside the
	 * page it fills, so they stay null until the first fill.
	 */
	private TextView weather_temperature_tv;
	private TextView weather_date_tv;

	private TextView weather_current_date_tv;

	private TextView weather_location_tv;

	/** 昨天 */
	private ImageView weather_last_iv;

	/** 明天 */
	private ImageView weather_next_iv;

	/**
	 * The three smaller forecast slots pair with weather_next_one_tv to weather_next_three_tv and
	 * show entries position+2, +3 and +4.
	 */
	private ImageView weather_next_one_iv;

	private ImageView weather_next_two_iv;

	private ImageView weather_next_three_iv;

	private ViewPager weather_viewpager;

	private MyViewPagerAdapter mPagerAdapter;

	/**
	 * The three page views. Their index is the page position, which is also the base offset into
	 * weatherModelList.
	 */
	private List<View> mWeatherViewList;
	
	/**
	 * Holds the page dots; onPageSelected addresses children 0, 1 and 2, one per page.
	 */
	private LinearLayout weather_icon_llyt;
	
	private TextView weather_next_three_tv;
	private TextView weather_next_two_tv;
	private TextView weather_next_one_tv;

	@Override
	protected View setContentView() {
		return mInflater.inflate(R.layout.weathers_activity_layout, null);
	}

	@Override
	protected void findViews() {
		// The list is created before the request, so a page change before any reply sees an empty
		// list rather than null.
		weatherModelList = new ArrayList<WeatherModel>();
		// initDataOnSuccess reads mWeatherViewList and weather_viewpager, which are only created
		// further down in this method.
		requestWeatherData();

		mMainTv.setText("天气查询");
		weather_viewpager = (ViewPager) findViewById(R.id.weather_viewpager);
		mWeatherViewList = new ArrayList<View>();
		// All three pages use the same layout, so each has the same view ids and findViewByView
		// can fill any of them.
		View mView = mInflater.inflate(R.layout.weather_activity_layout, null);
		mWeatherViewList.add(mView);

		mView = mInflater.inflate(R.layout.weather_activity_layout, null);
		mWeatherViewList.add(mView);
		
		weather_icon_llyt = (LinearLayout)findViewById(R.id.weather_icon_llyt);

		mView = mInflater.inflate(R.layout.weather_activity_layout, null);
		mWeatherViewList.add(mView);

		mPagerAdapter = new MyViewPagerAdapter(mWeatherViewList);
		weather_viewpager.setAdapter(mPagerAdapter);

		weather_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Any exception from filling the page or setting the dots is caught and dropped
				// here. The page and the dots then keep what they showed before.
				try {
					// The size check covers the page-view list only. weatherModelList is read here
					// as the outer field, so the list from the latest reply is used.
					if (mWeatherViewList.size() != 0
							&& position < mWeatherViewList.size()) {
						findViewByView(mWeatherViewList.get(position),
								position, weatherModelList);
					}
					
					// 设置小点
					if(position == 0){
						weather_icon_llyt.getChildAt(0).setBackgroundResource(R.drawable.weather_select_point_bg);
						weather_icon_llyt.getChildAt(1).setBackgroundResource(R.drawable.weather_nomal_point_bg);
						weather_icon_llyt.getChildAt(2).setBackgroundResource(R.drawable.weather_nomal_point_bg);
					}else if(position == 1){
						weather_icon_llyt.getChildAt(0).setBackgroundResource(R.drawable.weather_nomal_point_bg);
						weather_icon_llyt.getChildAt(1).setBackgroundResource(R.drawable.weather_select_point_bg);
						weather_icon_llyt.getChildAt(2).setBackgroundResource(R.drawable.weather_nomal_point_bg);
					}else if(position == 2){
						weather_icon_llyt.getChildAt(0).setBackgroundResource(R.drawable.weather_nomal_point_bg);
						weather_icon_llyt.getChildAt(1).setBackgroundResource(R.drawable.weather_nomal_point_bg);
						weather_icon_llyt.getChildAt(2).setBackgroundResource(R.drawable.weather_select_point_bg);
					}
					
				} catch (Exception e) {
				}
			}

			@Override
			public void onPageScrolled(int position, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int position) {
			}
		});

	}

	/**
	 * Finds every forecast view inside weatherView and fills it from the list, offset by the page
	 * position. Entry position is only checked for null; the data shown comes from entries
	 * position+1 to position+4. Page 2, for example, reads indices 3 to 6, so it needs a list of
	 * at least seven entries.
	 */
	private void findViewByView(View weatherView, int position,
			List<WeatherModel> weatherModelList) {
		WeatherModel weatherModel = weatherModelList
				.get(position);
		weather_current_date_tv = (TextView) weatherView
				.findViewById(R.id.weather_current_date_tv);
		weather_date_tv = (TextView) weatherView
				.findViewById(R.id.weather_date_tv);
		weather_temperature_tv = (TextView) weatherView
				.findViewById(R.id.weather_temperature_tv);

		weather_location_tv = (TextView) weatherView
				.findViewById(R.id.weather_location_tv);

		weather_last_iv = (ImageView) weatherView
				.findViewById(R.id.weather_last_iv);
		weather_show__iv = (ImageView) weatherView
				.findViewById(R.id.weather_show__iv);
		weather_next_iv = (ImageView) weatherView
				.findViewById(R.id.weather_next_iv);

		weather_next_one_iv = (ImageView) weatherView
				.findViewById(R.id.weather_next_one_iv);
		weather_next_two_iv = (ImageView) weatherView
				.findViewById(R.id.weather_next_two_iv);
		weather_next_three_iv = (ImageView) weatherView
				.findViewById(R.id.weather_next_three_iv);
		
		weather_next_three_tv = (TextView) weatherView
				.findViewById(R.id.weather_next_three_tv);
		
		weather_next_two_tv = (TextView) weatherView
				.findViewById(R.id.weather_next_two_tv);
		
		weather_next_one_tv = (TextView) weatherView
				.findViewById(R.id.weather_next_one_tv);

		// When entry position is null, the main panel keeps its old content, but the three smaller
		// slots below are still filled.
		if (weatherModel != null) {
			weather_date_tv.setText(weatherModelList.get(position + 1)
					.getDate());
			// The location text is fixed and is not taken from the response.
			weather_location_tv.setText("青岛");
			weather_temperature_tv.setText(weatherModelList.get(position + 1)
					.getHtemp());
			// The icon comes from getWeanight: "多云" and "阴" map to weather_2, "晴" to weather_1 and
			// "雷雨" to weather_3. Any other value also gets weather_2. The same mapping repeats for
			// each small slot below.
			if (weatherModelList.get(position + 1).getWeanight().equals("多云")
					|| weatherModelList.get(position + 1).getWeanight()
							.equals("阴")) {
				weather_show__iv
						.setBackgroundResource(R.drawable.weather_2);
			} else if (weatherModelList.get(position + 1).getWeanight()
					.equals("晴")) {
				weather_show__iv
						.setBackgroundResource(R.drawable.weather_1);
			} else if (weatherModelList.get(position + 1).getWeanight()
					.equals("雷雨")) {
				weather_show__iv
						.setBackgroundResource(R.drawable.weather_3);
			} else {
				weather_show__iv
						.setBackgroundResource(R.drawable.weather_2);
			}

		}
		// The three smaller slots take their dates from the three entries after the main one; on
		// page 0 these are entries 2, 3 and 4.
		weather_next_one_tv.setText(weatherModelList.get(position + 2).getDate());
		weather_next_two_tv.setText(weatherModelList.get(position + 3).getDate());
		weather_next_three_tv.setText(weatherModelList.get(position + 4).getDate());
		
		
		
		if (weatherModelList.get(position + 2).getWeanight().equals("多云")
				|| weatherModelList.get(position + 2).getWeanight()
						.equals("阴")) {
			weather_next_one_iv.setBackgroundResource(R.drawable.weather_2);
		} else if (weatherModelList.get(position + 2).getWeanight()
				.equals("晴")) {
			weather_next_one_iv.setBackgroundResource(R.drawable.weather_1);
		} else if (weatherModelList.get(position + 2).getWeanight()
				.equals("雷雨")) {
			weather_next_one_iv.setBackgroundResource(R.drawable.weather_3);
		} else {
			weather_next_one_iv.setBackgroundResource(R.drawable.weather_2);
		}

		if (weatherModelList.get(position + 3).getWeanight().equals("多云")
				|| weatherModelList.get(position + 3).getWeanight()
						.equals("阴")) {
			weather_next_two_iv.setBackgroundResource(R.drawable.weather_2);
		} else if (weatherModelList.get(position + 3).getWeanight()
				.equals("晴")) {
			weather_next_two_iv.setBackgroundResource(R.drawable.weather_1);
		} else if (weatherModelList.get(position + 3).getWeanight()
				.equals("雷雨")) {
			weather_next_two_iv.setBackgroundResource(R.drawable.weather_3);
		} else {
			weather_next_two_iv.setBackgroundResource(R.drawable.weather_2);
		}

		if (weatherModelList.get(position + 4).getWeanight().equals("多云")
				|| weatherModelList.get(position + 4).getWeanight().equals("阴")) {
			weather_next_three_iv.setBackgroundResource(R.drawable.weather_2);
		} else if (weatherModelList.get(position + 4).getWeanight()
				.equals("晴")) {
			weather_next_three_iv.setBackgroundResource(R.drawable.weather_1);
		} else if (weatherModelList.get(position + 4).getWeanight()
				.equals("雷雨")) {
			weather_next_three_iv.setBackgroundResource(R.drawable.weather_3);
		} else {
			weather_next_three_iv.setBackgroundResource(R.drawable.weather_2);
		}

		// Only the first page carries the today label. Other pages hide it with GONE, so it takes
		// no space.
		if (position == 0) {
			weather_current_date_tv.setText("今天");
			weather_current_date_tv.setVisibility(View.VISIBLE);
		} else {
			weather_current_date_tv.setVisibility(View.GONE);
		}

	}

	/**
	 * Sends the forecast GET with no parameters when the network check passes. Otherwise it only
	 * shows the net_error toast and leaves weatherModelList empty.
	 */
	private void requestWeatherData() {
		if (NetWorkUtil.isNetworkAvailable(WeatherActivity.this)) {
			initDataGet(HttpConstant.weatherUrls, new String[] {}, new String[] {});
		} else {
			UiUtils.showToast(WeatherActivity.this,
					getResources().getString(R.string.net_error));
		}

	}

	/**
	 * Serves the fixed list of page views. instantiateItem adds the stored view to the pager and
	 * returns that same view as the page key, which is why isViewFromObject compares by identity.
	 * destroyItem removes the view again, but it stays in the list and can be added back later.
	 */
	public class MyViewPagerAdapter extends PagerAdapter {

		private List<View> mListViews;

		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View mView = mListViews.get(position);
			container.addView(mView, 0);
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	/**
	 * The reply is read twice. It is first parsed as one WeatherModel to get getResultvalue, and
	 * that string is then parsed as a JSON array of WeatherModel to form the new list. The page on
	 * screen is refilled here because no page change occurs to trigger onPageSelected.
	 */
	@Override
	protected void initDataOnSuccess(String result) {
		if (result != null) {
			WeatherModel mWeatherModel = JSONObject.parseObject(result,
					WeatherModel.class);
			if (mWeatherModel.getResultvalue() != null) {
				weatherModelList = JSONObject.parseArray(
						mWeatherModel.getResultvalue(), WeatherModel.class);
				findViewByView(mWeatherViewList.get(weather_viewpager
						.getCurrentItem()), weather_viewpager.getCurrentItem(),
						weatherModelList);
			}
		}

	}

	/**
	 * The failure and start callbacks are empty, so a failed request leaves the pages as they
	 * were.
	 */
	@Override
	protected void initDataOnFailure(String failure) {

	}

	@Override
	protected void initDataOnStart() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
