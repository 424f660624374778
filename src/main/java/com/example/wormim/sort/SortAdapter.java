/*
 * List adapter for contacts that are already sorted by group letter. It draws a letter header
 * above the first contact of each group and loads each avatar from a file path on every bind.
 */
package com.example.wormim.sort;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.wormim.R;

import java.util.List;

/**
 * 按拼音排好序的手机联系人列表：每个首字母的第一行显示该字母
 */
public class SortAdapter extends BaseAdapter {
	/**
	 * Held by reference, so changes to the caller's list appear after notifyDataSetChanged. It
	 * must already be sorted, or a letter's header appears more than once.
	 */
	private List<SortModel> list;
	private LayoutInflater mInflater;

	public SortAdapter(Context mContext, List<SortModel> list) {
		this.list = list;
		this.mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Recycled rows reuse the ViewHolder stored in the tag, which skips the findViewById
		// lookups.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item, null);
			viewHolder = new ViewHolder();
			viewHolder.catalog = (TextView) convertView.findViewById(R.id.catalog);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.sort_icon_iv = (ImageView) convertView.findViewById(R.id.sort_icon_iv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Every bind decodes the avatar file again on the UI thread. decodeFile returns null for a
		// null or unreadable path, which leaves the image empty.
		SortModel mSortModel = list.get(position);
		// 该字母的第一个联系人上显示字母分组
		String letters = mSortModel.getSortLetters();
		// Compares each row with the previous one, so letters A, A, B show headers on rows 0 and
		// 2. The header is hidden explicitly otherwise, because a recycled row may still be
		// showing one.
		if (position == 0 || !letters.equals(list.get(position - 1).getSortLetters())) {
			viewHolder.catalog.setVisibility(View.VISIBLE);
			viewHolder.catalog.setText(letters);
		} else {
			viewHolder.catalog.setVisibility(View.GONE);
		}
		viewHolder.title.setText(mSortModel.getName());
		// 头像是存入媒体库后的文件路径
		viewHolder.sort_icon_iv.setImageBitmap(BitmapFactory.decodeFile(mSortModel.getUriPath()));
		return convertView;
	}

	/**
	 * Static nested class, so it holds no reference to the adapter.
	 */
	final static class ViewHolder {
		TextView catalog;
		TextView title;
		ImageView sort_icon_iv;
	}
}
