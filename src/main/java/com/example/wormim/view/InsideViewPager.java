/*
 * Keeps the parent from taking a drag that starts on the pager. Each press asks the parent not to
 * intercept, and that request is dropped once the finger has moved farther vertically than
 * horizontally, or when the gesture ends.
 */
package com.example.wormim.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放在 ScrollView 里的 ViewPager：横向拖动时不让外面的 ScrollView 抢走触摸，
 * 竖向拖动多于横向时才交还给它
 */
public class InsideViewPager extends ViewPager {

	private float mDownX;
	private float mDownY;

	public InsideViewPager(Context context) {
		super(context);
	}

	public InsideViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// Each move is measured from the down point, so from (100,100) a move to (110,130) has
			// dy 30 > dx 10 and hands the gesture back.
			if (Math.abs(ev.getY() - mDownY) > Math.abs(ev.getX() - mDownX)) {
				getParent().requestDisallowInterceptTouchEvent(false);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			getParent().requestDisallowInterceptTouchEvent(false);
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
