/*
 * A list that measures tall enough for every row, so it has nothing to scroll and the parent does
 * the scrolling.
 */
package com.example.wormim.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在 ScrollView 里的 ListView：一次排出全部行，自己不滚动，由外面的 ScrollView 滚动
 */
public class NoScrollListView extends ListView {

	public NoScrollListView(Context context) {
		super(context);
	}

	public NoScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoScrollListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度不设上限，量出全部行的高度
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// AT_MOST with Integer.MAX_VALUE >> 2, the largest size that fits the spec's 30 size bits,
		// lets the list take the height of all its rows.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
