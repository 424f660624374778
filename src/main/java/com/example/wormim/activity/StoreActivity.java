/*
 * Hosts a store screen with two fragment pages, one for shopping and one named funs, switched by a
 * bottom row of three text tabs. onCreate adds both fragments to the same container once, with the
 * shopping page shown. After that, each tab click opens one transaction that shows one page, hides
 * the other, recolours the tabs and commits at the end of onClick. The third tab opens
 * ShoppingUserActivity instead of switching pages, and the network callbacks the base class
 * requires are left empty.
 */
package com.example.wormim.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.example.wormim.R;
import com.example.wormim.base.BaseActivity;
import com.example.wormim.fragment.FunsFragment;
import com.example.wormim.fragment.ShoppingFragment;

/**
 * 商城
 * 
 */
public class StoreActivity extends BaseActivity implements View.OnClickListener{

	private ShoppingFragment mShoppingFragment;
	private FunsFragment mFunsFragment;
	/**
	 * Kept so that onClick can open a new transaction on each tap.
	 */
	private FragmentManager fragmentManager;
	TextView tv_shoping,tv_funs,tv_user;
	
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
	protected void onCreate(Bundle savedInstanceState) {
		// The tabs are added anew below, so the fragments a recreation saved are not brought back.
		super.onCreate(null);
		initFragment();
	}
	@Override
	protected View setContentView() {
		return mInflater.inflate(R.layout.activity_store, null);
	}

	@Override
	protected void findViews() {
		hideHeadView();
		tv_shoping = (TextView)findViewById(R.id.tv_shoping);
		tv_funs = (TextView)findViewById(R.id.tv_funs);
		tv_user = (TextView)findViewById(R.id.tv_user);
		
		// setCompoundDrawables draws an icon within the drawable's own bounds, so each drawable
		// first gets bounds from its minimum size; without them the icon has no size. The starting
		// state marks shopping as selected, with the selected icon and blue text, to match the
		// page initFragment shows.
		Drawable draw = getResources().getDrawable(R.drawable.img_shop_sel);
		draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
		tv_shoping.setCompoundDrawables(null,draw,null,null);
		tv_shoping.setTextColor(getResources().getColor(R.color.blue));
		
		Drawable draw1 = getResources().getDrawable(R.drawable.img_funs);
		draw1.setBounds(0, 0, draw1.getMinimumWidth(), draw1.getMinimumHeight());
		tv_funs.setCompoundDrawables(null,draw1,null,null);
		tv_funs.setTextColor(getResources().getColor(R.color.black));
		
		Drawable draw3 = getResources().getDrawable(R.drawable.img_user);
		draw3.setBounds(0, 0, draw3.getMinimumWidth(), draw3.getMinimumHeight());
		tv_user.setCompoundDrawables(null,draw3,null,null);
		tv_user.setTextColor(getResources().getColor(R.color.black));
		
		tv_shoping.setOnClickListener(this);
		tv_funs.setOnClickListener(this);
		tv_user.setOnClickListener(this);
		
	}
	private void initFragment() {	
		mShoppingFragment = new ShoppingFragment();
		mFunsFragment = new FunsFragment();
		fragmentManager = getSupportFragmentManager();
		// Both pages go into the same container in one transaction, so they overlap and only
		// visibility decides which one is seen. The funs page is added already hidden, so later
		// taps only toggle show and hide rather than adding it again.
		fragmentManager.beginTransaction().add(R.id.ll_store_main, mShoppingFragment).add(R.id.ll_store_main,mFunsFragment).show(mShoppingFragment).hide(mFunsFragment).commit();
	}
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// A fresh transaction is made for each tap and committed after the switch. Every branch
		// that breaks out of the switch, including the user tab, commits it, even when nothing was
		// queued.
		FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
		switch (v.getId()) {
		case R.id.tv_shoping:
			if(mFunsFragment != null){
				Drawable draw = getResources().getDrawable(R.drawable.img_shop_sel);
				draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
				tv_shoping.setCompoundDrawables(null,draw,null,null);
				tv_shoping.setTextColor(getResources().getColor(R.color.blue));
				
				Drawable draw1 = getResources().getDrawable(R.drawable.img_funs);
				draw1.setBounds(0, 0, draw1.getMinimumWidth(), draw1.getMinimumHeight());
				tv_funs.setCompoundDrawables(null,draw1,null,null);
				tv_funs.setTextColor(getResources().getColor(R.color.black));
				
				Drawable draw3 = getResources().getDrawable(R.drawable.img_user);
				draw3.setBounds(0, 0, draw3.getMinimumWidth(), draw3.getMinimumHeight());
				tv_user.setCompoundDrawables(null,draw3,null,null);
				tv_user.setTextColor(getResources().getColor(R.color.black));
				// Selecting shopping puts the selected shop icon and blue text back on this tab
				// and resets the other two tabs to their plain icons and black text.
				beginTransaction.show(mShoppingFragment).hide(mFunsFragment);
				break;
			}
			return;
		case R.id.tv_funs:
			// When the funs page does not exist yet, it is created and added here; a newly added
			// fragment is shown, and the shopping page is hidden in the same transaction.
			if(mFunsFragment == null){
				mFunsFragment = new FunsFragment();
				beginTransaction.add(R.id.ll_store_main,mFunsFragment).hide(mShoppingFragment);
			}else {
				beginTransaction.show(mFunsFragment).hide(mShoppingFragment);
			}
			Drawable draw = getResources().getDrawable(R.drawable.img_shop);
			draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
			tv_shoping.setCompoundDrawables(null,draw,null,null);
			tv_shoping.setTextColor(getResources().getColor(R.color.black));
			
			Drawable draw1 = getResources().getDrawable(R.drawable.img_funs_sel);
			draw1.setBounds(0, 0, draw1.getMinimumWidth(), draw1.getMinimumHeight());
			tv_funs.setCompoundDrawables(null,draw1,null,null);
			tv_funs.setTextColor(getResources().getColor(R.color.blue));
			
			Drawable draw3 = getResources().getDrawable(R.drawable.img_user);
			draw3.setBounds(0, 0, draw3.getMinimumWidth(), draw3.getMinimumHeight());
			tv_user.setCompoundDrawables(null,draw3,null,null);
			tv_user.setTextColor(getResources().getColor(R.color.black));
			break;
		case R.id.tv_user:
			// The user tab leaves the tab styling and the visible page unchanged and only opens
			// another screen.
			intent.setClass(mContext, ShoppingUserActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
		beginTransaction.commit();
	}
}
