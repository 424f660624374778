/*
 * Shows six full-screen introduction images in a ViewPager and moves on to LoginActivity shortly
 * after the user settles on the last one. The activity registers itself with BaseApplication in
 * onCreate and removes itself in onDestroy. findViews builds one ImageView per drawable and hands
 * the list to GuideAdapter.
 */
package com.example.wormim.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.wormim.R;
import com.example.wormim.application.BaseApplication;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity {
	private ViewPager guideViewPager;

	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstanceBaseApplication().addActivity(this);
		setContentView(R.layout.activity_guide);
		mContext = this;
		findViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BaseApplication.getInstanceBaseApplication().removeActivity(this);
	}

	protected void findViews() {
		guideViewPager = (ViewPager) findViewById(R.id.guide_viewpage);
		List<View> guides = new ArrayList<View>();
		List<Integer> imgList = new ArrayList<Integer>();
		imgList.add(R.drawable.introduce_01);
		imgList.add(R.drawable.introduce_02);
		imgList.add(R.drawable.introduce_03);
		imgList.add(R.drawable.introduce_04);
		imgList.add(R.drawable.introduce_05);
		imgList.add(R.drawable.introduce_06);
		// The drawables are set as backgrounds, so each image is stretched to the view's bounds.
		for (int i = 0; i < imgList.size(); i++) {
			ImageView mImageView = new ImageView(mContext);
			mImageView.setBackgroundResource(imgList.get(i));
			guides.add(mImageView);
		}
		GuideAdapter guideAdapter = new GuideAdapter(guides);
		guideViewPager.setAdapter(guideAdapter);
		guideViewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int index) {
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
						// once the last guide page has settled, go to login after a short delay
						if (guideViewPager.getCurrentItem() >= 5
								&& arg0 == ViewPager.SCROLL_STATE_IDLE) {
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									mContext.startActivity(new Intent(mContext,
											LoginActivity.class));
									GuideActivity.this.finish();
								}
							}, 1500L);
						}
					}
				});
	}

	/**
	 * Pages are the prebuilt views in the list, so instantiateItem returns the view itself as its
	 * key and isViewFromObject compares by identity.
	 */
	public class GuideAdapter extends PagerAdapter {
		private List<View> views;

		public GuideAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// addView throws if the view already has a parent; the exception is dropped and the
			// same view is still returned.
			try {
				container.addView(views.get(position));
			} catch (Exception e) {
			}

			return views.get(position);
		}
	}
}
