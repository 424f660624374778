/* Stand-in for the Alipay mobile payment SDK (com.alipay.android.app.sdk), which no registry serves: a plain
   billing stand-in written from the app's calls. It shows no payment screen and answers "not paid", unless a
   test's own call to setPaid(true) has made it answer "paid". */
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

/**
 * Pays an order string and returns the SDK's raw result text,
 * resultStatus={code};memo={text};result={text}, where code 9000 means paid.
 */
public class AliPay {

	private static volatile boolean sPaid;

	/** For tests: true makes later pay() calls answer paid; false (the default) answers not paid. */
	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	public AliPay(Activity activity, Handler handler) {
	}

	/** Blocks until the payment ends; the app calls it off the main thread. */
	public String pay(String orderInfo) {
		if (sPaid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
