/*
 * Chat tab that opens WormIMActivity rather than showing content of its own. findViews sets up the
 * title bar and the click handler, then launches once. onHiddenChanged launches again each time
 * the tab is shown.
 */
package com.example.wormim.fragment;

import android.content.Intent;
import android.view.View;

import com.example.wormim.R;
import com.example.wormim.activity.WormIMActivity;
import com.example.wormim.base.BaseFragment;

/**
 * 主界面的"虫聊"页：进入虫聊界面（WormIMActivity）。第一次显示和以后每次切回这一页时打开，
 * 在这一页上点一下也打开。
 */
public class ChatFragment extends BaseFragment {

	@Override
	protected View setContentView() {
		return mInflater.inflate(R.layout.fragment_chat, null);
	}

	@Override
	protected void findViews(View parent) {
		mMainTv.setText("虫聊");
		mBackTv.setVisibility(View.GONE);
		subView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startWormIM();
			}
		});
		// Launching here covers the first display. onHiddenChanged fires only when an existing
		// fragment is hidden or shown again, not when it is first added, so without this call the
		// first visit would open nothing.
		startWormIM();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			startWormIM();
		}
	}

	private void startWormIM() {
		Intent mIntent = new Intent(getActivity(), WormIMActivity.class);
		startActivity(mIntent);
	}

	/**
	 * This page loads no data, so the three BaseFragment data hooks are left empty.
	 */
	@Override
	protected void initDataOnStart() {
	}

	@Override
	protected void initDataOnSuccess(String datas) {
	}

	@Override
	protected void initDataOnFailure(String message) {
	}
}
