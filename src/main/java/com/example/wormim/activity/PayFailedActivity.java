/*
 * Shows a failed-payment screen with the failure reason from the launching Intent and lets the
 * user retry the payment. findViews reads the extras "msg", "info" and "orderId", and the retry
 * button passes "info" to pay. pay runs the AliPay SDK call on a new thread and posts the result
 * string to mHandler as message 1. The handler splits the parsed result on commas. The second
 * field decides between opening PaySuccesActivity with the stored orderId and showing the first
 * field as the new failure reason.
 */
package com.example.wormim.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.example.wormim.R;
import com.example.wormim.base.BaseActivity;
import com.example.wormim.utils.UiUtils;
import com.example.wormin.aliyay.Result;

public class PayFailedActivity extends BaseActivity {

	/**
	 * Set from the Intent in findViews and read later by mHandler when it builds the success
	 * Intent.
	 */
	String orderId;
	TextView tv_msg;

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
		return mInflater.inflate(R.layout.activity_pay_failed, null);
	}

	@Override
	protected void findViews() {
		String msg =  getIntent().getStringExtra("msg");
		// Final so the click listener can capture it; every retry passes this same order string
		// unchanged to AliPay.pay.
		final String info =  getIntent().getStringExtra("info");
		orderId = getIntent().getStringExtra("orderId");
		
		
		mMainTv.setText("付款失败");
		mBackTv.setVisibility(View.GONE);
		tv_msg = (TextView) findId(R.id.tv_msg);
		tv_msg.setText("失败原因:"+msg);	
		findId(R.id.bt_go_shopping).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//重新支付
				pay(info);
			}
		});

	}

	public void pay(final String orderInfo) {
		try {			

			// The SDK pay call blocks until it returns, so it runs off the main thread; its result
			// comes back through mHandler, whose handleMessage runs on the main thread.
			Thread payThread = new Thread() {
				@Override
				public void run() {
					AliPay alipay = new AliPay(PayFailedActivity.this, mHandler);
					String result = alipay.pay(orderInfo);

					Message msg = new Message();
					msg.what = 1;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			};
			payThread.start();
		} catch (Exception ex) {
			ex.printStackTrace();
			UiUtils.showToast(mContext, "Failure calling remote service");
		}
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				String resultString = (String) msg.obj;
				Result result = new Result(resultString);

				// 结果的第二段为状态码，第一段为失败原因
				result.parseResult();
				String result1 = result.getResult();

				String[] results = result1.split(",");
				String status = results[1];

				// Only the exact string "9000" in the second field opens the success screen; any
				// other value stays here and shows the first field as the reason.
				if ("9000".equals(status)) {

					UiUtils.showToast(mContext, "支付成功了");
					// 跳转到支付成功界面
					Intent intent = new Intent(mContext,
							PaySuccesActivity.class);
					intent.putExtra("orderId", orderId);
					startActivity(intent);
				
				} else {
					tv_msg.setText("失败原因:"+results[0]);
					
				}

				break;
			}

			default:
				break;
			}
		}
	};

}
