/*
 * Attaches itself to a row view through the view's tag, so ViewAdapter can find it when the row is
 * reused. It caches child views by id in a SparseArray, so findViewById runs once per id for each
 * row.
 */
package com.example.wormim.base;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.example.wormim.application.BaseApplication;
import com.example.wormim.engine.HttpConstant;

/**
 * 列表一行的控件持有者：记住这一行里找过的控件，供 ViewAdapter.convert 填数据
 */
public class BaseViewHolder {

	private final View mConvertView;
	private final SparseArray<View> mViews = new SparseArray<View>();

	/**
	 * @param convertView 一行的布局，持有者挂在它的 tag 上以便复用
	 */
	public BaseViewHolder(View convertView) {
		mConvertView = convertView;
		mConvertView.setTag(this);
	}

	/**
	 * 这一行里 id 为 viewId 的控件
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		// A missing id caches null and is searched for again on the next call.
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return (T) view;
	}

	/**
	 * 这一行的布局
	 */
	public View getConvertView() {
		return mConvertView;
	}

	public void setText(int viewId, String text) {
		// Throws ClassCastException if the id does not belong to a TextView.
		TextView textView = getView(viewId);
		textView.setText(text);
	}

	/**
	 * 显示服务器上的图片
	 *
	 * @param path 相对图片服务器地址 HttpConstant.jsonImgUrl 的路径
	 */
	public void setImageUrl(int viewId, String path) {
		BaseApplication.getInstanceBaseApplication().getInstanceBitmapUtils()
				.display(getView(viewId), HttpConstant.jsonImgUrl + path);
	}
}
