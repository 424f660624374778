/*
 * Hosts the main tab screen. IndexFragment and ChatFragment share the ll_main container and are
 * switched with show and hide, while the store and user tabs open separate activities.
 * initFragment runs in onCreate after super.onCreate, and findViews wires the four tabs and starts
 * WormImService. The SDK is initialised again on every onResume. Pressing back twice within 800 ms
 * logs out of the SDK and exits the application.
 */
package com.example.wormim.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.example.wormim.R;
import com.example.wormim.application.BaseApplication;
import com.example.wormim.base.BaseActivity;
import com.example.wormim.fragment.ChatFragment;
import com.example.wormim.fragment.IndexFragment;
import com.example.wormim.service.WormImService;
import com.example.wormim.utils.SDKCoreHelper;
import com.example.wormim.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Only the index and chat views are in this list, so position 0 selects index and 1 selects
	 * chat, and the store and user tabs are never marked selected.
	 */
	private List<TextView> mTextList;
	private ChatFragment chatFragment;
	private FragmentManager fragmentManager;
	private IndexFragment indexFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initFragment();
	}
	@Override
	protected void initDataOnSuccess(String result) {
		
	}

	@Override
	protected void initDataOnStart() {
		
	}

	@Override
	protected void initDataOnFailure(String failure) {
		
	}

	@Override
	protected View setContentView() {
		return mInflater.inflate(R.layout.activity_main, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {

			// Any Exception thrown by SDK init is swallowed, so the screen resumes normally.
			SDKCoreHelper.init(this);

		} catch (Exception e) {

		}
		
	}

	/** 
	* @Title: findViews
	* @Description: 界面初始化
	 */
	@Override
	protected void findViews() {
		hideHeadView();
		TextView tv_index = (TextView)findViewById(R.id.tv_index);
		TextView tv_chat = (TextView)findViewById(R.id.tv_chat);
		TextView tv_store = (TextView)findViewById(R.id.tv_store);
		TextView tv_user = (TextView)findViewById(R.id.tv_user);
		
		tv_chat.setOnClickListener(this);
		tv_index.setOnClickListener(this);
		tv_store.setOnClickListener(this);
		tv_user.setOnClickListener(this);
		
		mTextList = new ArrayList<TextView>();
		mTextList.add(tv_index);	
		mTextList.add(tv_chat);	
		
		changeSeltctTextView(0);
		Intent mIntent = new Intent(MainActivity.this, WormImService.class);
		startService(mIntent);
		
	}
	/**
	 * 初始化Fragment
	 */
	private void initFragment() {
		fragmentManager = getSupportFragmentManager();
		// 重建时取回系统恢复的Fragment
		indexFragment = (IndexFragment) fragmentManager.findFragmentByTag("index");
		chatFragment = (ChatFragment) fragmentManager.findFragmentByTag("chat");
		// After recreation the fragment manager has already re-added the saved fragments, so
		// adding a new IndexFragment here would put a second copy into ll_main.
		if (indexFragment != null) {
			return;
		}
		// 首次加载，默认初始化首页所在Fragment
		indexFragment = new IndexFragment();		
		fragmentManager.beginTransaction().add(R.id.ll_main, indexFragment, "index")
				.commit();
	}
	
	/**
	* @Title: changeSeltctTextView
	* @Description: 底部状态栏选中状态改变
	* @param position
	 */
	void changeSeltctTextView(int position) {
		// For example, position 1 with the two entries sets index to unselected and chat to
		// selected.
		for (int i = 0; i < mTextList.size(); i++) {
			if (position == i) {
				mTextList.get(i).setSelected(true);
			} else {
				mTextList.get(i).setSelected(false);
			}
		}
	}
	@Override
	public void onClick(View v) {
		Intent intent= new Intent();
		// Fragment相关操作
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		switch (v.getId()) {
		case R.id.tv_index:
			// Before the chat tab is first opened there is nothing to hide, so the method returns
			// and the begun transaction is left uncommitted.
			if (chatFragment != null) {
				transaction.show(indexFragment).hide(chatFragment);
				changeSeltctTextView(0);
				break;
			}
			return;
		case R.id.tv_chat:
			if (chatFragment == null) {
				chatFragment = new ChatFragment();
				// The tag "chat" lets initFragment find this fragment again after recreation.
				transaction.add(R.id.ll_main, chatFragment, "chat").hide(indexFragment);
			} else {
				transaction.show(chatFragment).hide(indexFragment);
			}
			changeSeltctTextView(1);
			break;
		// The store and user tabs start activities, and the transaction below is then committed
		// with no fragment changes.
		case R.id.tv_store:
			intent.setClass(mContext, StoreActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_user:
			intent.setClass(mContext, UserActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
		transaction.commit();
	}
	
	/**
	 * @Title: onKeyDown
	 * @Description: 监听返回键,点击返回键两下后退出APP,并登出SDK
	 * @param keyCode
	 * @param event
	 * @return boolean
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// 判断是否在800毫秒之内连续点击返回键，是则退出，否则不退出
			if (System.currentTimeMillis() - mExitTime > 800) {
				UiUtils.showToast(this, getString(R.string.exit_app_twice));
				mExitTime = System.currentTimeMillis();
			} else {
				mExitTime = 0;
				try {
					SDKCoreHelper.logout();
					BaseApplication.getInstanceBaseApplication().exit();
					finish();
				} catch (Exception e) {
				}
			}
			// Every back press is consumed here, so the default back handling never runs for it.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	private long mExitTime;

}
