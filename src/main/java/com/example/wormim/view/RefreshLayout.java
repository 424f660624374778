/*
 * Adds pull-up loading to SwipeRefreshLayout for the first AbsListView child found after
 * inflation. dispatchTouchEvent records where each gesture went down and where it last moved.
 * onScroll and ACTION_UP both ask canLoad, and loadData then calls setLoading(true) before onLoad.
 * setLoading and onScrollStateChanged both set mDownY to mLastY. That uses up the current drag, so
 * the finger must move up past the slop again before another load can start.
 */
package com.example.wormim.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

import com.example.wormim.R;

/**
 * 下拉刷新、上拉加载更多。它的直接子控件是一个 ListView 或 GridView：下拉时由 SwipeRefreshLayout
 * 通知 OnRefreshListener；列表已显示到最后一行、用户再往上拉时通知 OnLoadListener，
 * 加载期间 ListView 底部显示 listview_footer，调用方加载完后调用 setLoading(false)
 */
public class RefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

	/**
	 * 上拉加载更多的监听
	 */
	public interface OnLoadListener {
		void onLoad();
	}

	private final int mTouchSlop;
	private View mFooterView;
	private AbsListView mListView;
	private OnLoadListener mOnLoadListener;
	private boolean isLoading;
	private boolean isFooterShown;
	/** 这次触摸按下和最后移动到的位置，按下减最后大于 mTouchSlop 即为上拉；一次上拉只加载一次 */
	private float mDownY;
	private float mLastY;

	public RefreshLayout(Context context) {
		this(context, null);
	}

	public RefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			// Only the first AbsListView child is taken. With none, mListView stays null, isBottom
			// is false and no load ever starts.
			if (getChildAt(i) instanceof AbsListView) {
				mListView = (AbsListView) getChildAt(i);
				mListView.setOnScrollListener(this);
				break;
			}
		}
	}

	/**
	 * support-v4 的进度圈直接取颜色数组的第一个，空数组会越界；这时保留默认颜色
	 * （setColorSchemeResources 也经过这里）
	 */
	@Override
	public void setColorSchemeColors(int... colors) {
		if (colors == null || colors.length == 0) {
			return;
		}
		super.setColorSchemeColors(colors);
	}

	public void setOnLoadListener(OnLoadListener listener) {
		mOnLoadListener = listener;
	}

	/**
	 * 显示或隐藏底部的加载中；GridView 加不了底部布局，只记下状态
	 */
	public void setLoading(boolean loading) {
		isLoading = loading;
		// 加载开始或结束前的上拉都已用过，不再触发加载
		mDownY = mLastY;
		// For a GridView only isLoading changes, and that alone is enough to stop canLoad during
		// the load.
		if (!(mListView instanceof ListView)) {
			return;
		}
		ListView listView = (ListView) mListView;
		if (loading && !isFooterShown) {
			if (mFooterView == null) {
				mFooterView = LayoutInflater.from(getContext()).inflate(R.layout.listview_footer, listView, false);
			}
			// isFooterShown keeps the footer from being added twice, and the one inflated view is
			// reused for every load. Passing false for isSelectable keeps the footer from acting
			// as a selectable row.
			listView.addFooterView(mFooterView, null, false);
			isFooterShown = true;
		} else if (!loading && isFooterShown) {
			listView.removeFooterView(mFooterView);
			isFooterShown = false;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen coordinates are stored, so the drag distance is measured on the screen
			// rather than inside this layout.
			mDownY = event.getRawY();
			mLastY = mDownY;
			break;
		case MotionEvent.ACTION_MOVE:
			mLastY = event.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			mLastY = event.getRawY();
			// A check on release covers a drag that ends at the bottom of a list that cannot
			// scroll further, when onScroll may not be called again.
			if (canLoad()) {
				loadData();
			}
			break;
		}
		return super.dispatchTouchEvent(event);
	}

	/** 列表停下后，这次上拉就不再算数 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) {
			mDownY = mLastY;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (canLoad()) {
			loadData();
		}
	}

	/**
	 * For example, down at raw y 800 and last at 760 with a slop of 24 gives 40 > 24, an upward
	 * pull. Dragging downward makes the difference negative, so it never loads.
	 */
	private boolean canLoad() {
		return mOnLoadListener != null && !isLoading && !isRefreshing() && isBottom()
				&& mDownY - mLastY > mTouchSlop;
	}

	/** 列表有数据，且最后一行已经显示出来 */
	private boolean isBottom() {
		return mListView != null && mListView.getCount() > 0
				&& mListView.getLastVisiblePosition() == mListView.getCount() - 1;
	}

	private void loadData() {
		setLoading(true);
		mOnLoadListener.onLoad();
	}
}
