/*
 * Shows the user's orders in two tabs, current and history, backed by two fragments declared in
 * the layout. findViews sets the title, finds the two tab indicator views, calls initFragment to
 * open on the current-orders fragment, and then wires both tab titles to onClick. Each tab click
 * hides both fragments, shows the chosen one in a new transaction, and makes only that tab's
 * indicator visible. The network callbacks are empty, so the activity loads no data itself.
 */
package com.example.wormim.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.example.wormim.R;
import com.example.wormim.base.BaseActivity;
import com.example.wormim.fragment.CurrentOrderFragment;
import com.example.wormim.fragment.HistoryOrderFragment;

/**
 * @Description: 我的订单
 */
public class MyOrderActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Index 0 holds the current-orders fragment and index 1 the history fragment; initFragment and
	 * onClick both rely on this order.
	 */
	private Fragment[] mFragments;
	private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private CurrentOrderFragment currentOrderFragment;
    private HistoryOrderFragment historyOrderFragment;
    
    // tab indicators under the two order titles
    private View currentView;
    private View historyView;


	@Override
	protected void initDataOnSuccess(String result) {

	}

	@Override
	protected void initDataOnStart() {}

	@Override
	protected void initDataOnFailure(String failure) {}

	@Override
	protected View setContentView() {
		return mInflater.inflate(R.layout.activity_my_order,null);
	}

	@Override
	protected void findViews() {
		mMainTv.setText("我的订单");
		currentView = findViewById(R.id.current_view);
		historyView = findViewById(R.id.history_view);
		currentView = findViewById(R.id.current_view);
		historyView = findViewById(R.id.history_view);
		
		initFragment();
		TextView tv_current_order=(TextView) findId(R.id.tv_current_order);
		tv_current_order.setOnClickListener(this);
		TextView tv_history_order=(TextView) findId(R.id.tv_history_order);
		tv_history_order.setOnClickListener(this);
	}
	
	private void initFragment() {
		mFragments = new Fragment[2];
		fragmentManager = getSupportFragmentManager();
		mFragments[0] = fragmentManager.findFragmentById(R.id.fragement_current_order);
		mFragments[1] =  fragmentManager.findFragmentById(R.id.fragement_history_order);
		// Hiding both fragments and showing index 0 in the same transaction makes the screen open
		// on current orders.
		fragmentTransaction = fragmentManager.beginTransaction().hide(mFragments[0]).hide(mFragments[1]); 
    	fragmentTransaction.show(mFragments[0]).commit();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// A committed transaction cannot be reused, so each click begins a new one. For an id that
		// matches neither case, this transaction is never committed and nothing changes.
		fragmentTransaction = fragmentManager.beginTransaction().hide(mFragments[0]).hide(mFragments[1]); 
		switch (v.getId()) {
		case R.id.tv_current_order:// 当前订单
			fragmentTransaction.show(mFragments[0]).commit();
			currentView.setVisibility(View.VISIBLE);
			historyView.setVisibility(View.INVISIBLE);
			break;

		case R.id.tv_history_order:// 历史订单
			fragmentTransaction.show(mFragments[1]).commit();
			currentView.setVisibility(View.INVISIBLE);
			historyView.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}

}
