/*
 * Base adapter that inflates one layout per row and reuses rows through the BaseViewHolder stored
 * in each row's tag. Filling each row is left to the subclass's convert. It keeps a reference to
 * the caller's list rather than a copy, so callers that change or replace the list must call
 * notifyDataSetChanged afterwards.
 */
package com.example.wormim.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.example.wormim.base.BaseViewHolder;

import java.util.List;

/**
 * 通用列表适配器：每行用同一个布局，子类在 convert 里把一条数据填进这一行
 */
public abstract class ViewAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected LayoutInflater mInflater;
	protected List<T> mDatas;
	protected int mLayoutId;

	/**
	 * @param layoutId 每一行的布局
	 */
	public ViewAdapter(Context context, List<T> datas, int layoutId) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mDatas = datas;
		mLayoutId = layoutId;
	}

	/**
	 * 换成新的数据，之后调用 notifyDataSetChanged 刷新
	 */
	public void setData(List<T> datas) {
		mDatas = datas;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so an adapter can be built before any data arrives.
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseViewHolder viewHolder;
		// A row without a holder tag is inflated fresh; otherwise its holder and cached child
		// views are reused.
		if (convertView == null || !(convertView.getTag() instanceof BaseViewHolder)) {
			viewHolder = new BaseViewHolder(mInflater.inflate(mLayoutId, parent, false));
		} else {
			viewHolder = (BaseViewHolder) convertView.getTag();
		}
		convert(viewHolder, getItem(position));
		return viewHolder.getConvertView();
	}

	/**
	 * 把一条数据填进这一行
	 */
	public abstract void convert(BaseViewHolder viewHolder, T item);
}
