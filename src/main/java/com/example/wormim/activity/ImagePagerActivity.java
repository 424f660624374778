/*
 * Shows a swipeable full-screen gallery. onCreate reads the URL list and start index from the
 * launching intent and turns any URL lacking "://" into a server URL by prefixing
 * HttpConstant.jsonImgUrl. It then hands the list to a ViewPager, whose adapter creates one
 * ImageDetailFragment per URL. Each fragment loads its image through the shared Universal Image
 * Loader and shows a spinner while it loads.
 */
package com.example.wormim.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.example.wormim.R;
import com.example.wormim.engine.HttpConstant;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片浏览：左右翻看 "image_urls" 里的图片，从第 "image_index" 张开始。
 * 地址可以是完整的 http 地址，也可以是相对图片服务器 HttpConstant.jsonImgUrl 的路径
 */
public class ImagePagerActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);
		List<String> urls = new ArrayList<String>();
		ArrayList<String> imageUrls = getIntent().getStringArrayListExtra("image_urls");
		// A missing extra leaves the list empty, so the pager shows no pages instead of failing.
		if (imageUrls != null) {
			for (String url : imageUrls) {
				urls.add(url.contains("://") ? url : HttpConstant.jsonImgUrl + url);
			}
		}
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager(), urls));
		pager.setCurrentItem(getIntent().getIntExtra("image_index", 0));
	}

	/**
	 * FragmentStatePagerAdapter keeps only nearby fragments alive and saves the state of the rest,
	 * which suits a possibly long list of large images.
	 */
	private static class ImagePagerAdapter extends FragmentStatePagerAdapter {

		private final List<String> mUrls;

		ImagePagerAdapter(FragmentManager fm, List<String> urls) {
			super(fm);
			mUrls = urls;
		}

		@Override
		public int getCount() {
			return mUrls.size();
		}

		@Override
		public Fragment getItem(int position) {
			return ImageDetailFragment.newInstance(mUrls.get(position));
		}
	}

	/**
	 * 一页：一张图片，下载时显示进度圈
	 */
	public static class ImageDetailFragment extends Fragment {

		private String mImageUrl;
		private ImageView mImageView;
		private ProgressBar mProgressBar;

		/**
		 * The URL goes into the arguments bundle rather than a field, because the framework
		 * recreates fragments through the no-argument constructor and restores only their
		 * arguments.
		 */
		public static ImageDetailFragment newInstance(String imageUrl) {
			ImageDetailFragment fragment = new ImageDetailFragment();
			Bundle args = new Bundle();
			args.putString("url", imageUrl);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			mImageUrl = getArguments().getString("url");
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.image_detail_fragment, container, false);
			mImageView = (ImageView) view.findViewById(R.id.image);
			mProgressBar = (ProgressBar) view.findViewById(R.id.loading);
			return view;
		}

		/**
		 * Loading starts here, after onCreateView has set mImageView and mProgressBar, which the
		 * listener callbacks below rely on.
		 */
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// RGB_565 uses two bytes per pixel instead of four, halving memory for large photos; a
			// failed load or an empty URL shows img_error.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnFail(R.drawable.img_error)
					.showImageForEmptyUri(R.drawable.img_error)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
			ImageLoader.getInstance().displayImage(mImageUrl, mImageView, options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							mProgressBar.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							// Failure, completion and cancellation each hide the spinner again.
							mProgressBar.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							mProgressBar.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							mProgressBar.setVisibility(View.GONE);
						}
					});
		}
	}
}
