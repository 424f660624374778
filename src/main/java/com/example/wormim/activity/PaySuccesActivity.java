/*
 * Shows the payment-success screen with the order number from the "orderId" extra, which
 * PayFailedActivity passes after a successful retry. One button opens StoreActivity and the other
 * opens MainActivity. The three initData callbacks are empty, so this screen makes no request of
 * its own.
 */
package com.example.wormim.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.wormim.R;
import com.example.wormim.base.BaseActivity;

public class PaySuccesActivity extends BaseActivity {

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
		
		return mInflater.inflate(R.layout.activity_pay_succes, null);
	}
		
	@SuppressLint("NewApi") 
	@Override
	protected void findViews() {
		
		mMainTv.setText("付款成功");
		
		String orderId = getIntent().getStringExtra("orderId");
		
				
		mBackTv.setBackground(null);
		TextView tv_order_id = (TextView) findId(R.id.tv_order_id);
		// If the extra is missing, orderId is null and the string concatenation shows the text
		// "null" after the label.
		tv_order_id.setText("订单号:"+orderId);
		
		Button bt_go_shopping = (Button) findId(R.id.bt_go_shopping);	
		Button bt_exit_shopping = (Button) findId(R.id.bt_exit_shopping);	

		bt_go_shopping.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts a new StoreActivity on top of this screen; nothing finishes this
				// activity, so Back returns here.
				Intent intent = new Intent(mContext,StoreActivity.class);
				startActivity(intent);				
			}
		});
		
		
		bt_exit_shopping.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,MainActivity.class);
				startActivity(intent);			
			}
		});
		
		
	}

}
