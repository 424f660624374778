/*
 * Pages reuse the caller's ImageView list. instantiateItem moves the image for position % size
 * into the container and records which page it now sits on. destroyItem removes a view only if it
 * is still recorded at that page, and setPrimaryItem re-adds the current page's image if a
 * neighbouring page took it. Returning POSITION_NONE rebuilds every page after
 * notifyDataSetChanged.
 */
package com.example.wormim.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 焦点图轮播的适配器。两张及以上图片时可以一直往后翻：页数取 Integer.MAX_VALUE，
 * 第 position 页显示第 position % 图片数 张图片
 */
public class ViewPagerAdapter extends PagerAdapter {

	private List<ImageView> mImages;
	/** 每张图片当前放在哪一页；一张图片会先后放到多页上，只有还在那一页时才拆下来 */
	private final Map<View, Integer> mPagePositions = new HashMap<View, Integer>();

	public ViewPagerAdapter(Context context, List<ImageView> images) {
		mImages = images;
	}

	/**
	 * 换成新的图片，之后调用 notifyDataSetChanged 刷新
	 */
	public void setData(List<ImageView> images) {
		mImages = images;
	}

	@Override
	public int getCount() {
		int size = mImages == null ? 0 : mImages.size();
		// Example: one image gives 1 page, three images give Integer.MAX_VALUE pages, and none
		// gives 0.
		return size > 1 ? Integer.MAX_VALUE : size;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = mImages.get(position % mImages.size());
		ViewParent parent = imageView.getParent();
		// A view can have only one parent, so it is detached from its old page before it is added.
		if (parent != null) {
			((ViewGroup) parent).removeView(imageView);
		}
		container.addView(imageView);
		mPagePositions.put(imageView, position);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		Integer pagePosition = mPagePositions.get(object);
		// Example with two images: pages 1 and 3 both use image 1. When page 1 is destroyed after
		// page 3 has taken the image, the recorded position is 3, so the view stays.
		if (pagePosition != null && pagePosition == position) {
			container.removeView((View) object);
			mPagePositions.remove(object);
		}
	}

	/**
	 * 当前页的图片一定放在当前页上：只有两张图片时，同一张图片也是左右两页的图片，
	 * 可能刚被旁边一页拿走
	 */
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		Integer pagePosition = mPagePositions.get(object);
		if (object != null && (pagePosition == null || pagePosition != position)) {
			instantiateItem(container, position);
		}
	}

	/** 数据变了以后每一页都重新放图片 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
