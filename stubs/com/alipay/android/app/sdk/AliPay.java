/* Stand-in for the Alipay mobile payment SDK (com.alipay.android.app.sdk), which no registry serves: a plain
   billing stand-in written from the app's calls. It shows no payment screen and answers "not paid", unless a
   test's own call to setPaid(true) has made it answer "paid"; then it first posts Alipay's trade-success
   notify to the order string's notify_url, as Alipay's service does after a payment. */
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
			notifyPaid(orderInfo);
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}

	/** Posts the trade-success notify (the order number and sum of the order string) to its notify_url. */
	private static void notifyPaid(String orderInfo) {
		Map<String, String> fields = new HashMap<String, String>();
		Matcher field = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(orderInfo);
		while (field.find()) {
			fields.put(field.group(1), field.group(2));
		}
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(fields.get("notify_url")).openConnection();
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(("out_trade_no=" + URLEncoder.encode(fields.get("out_trade_no"), "UTF-8")
						+ "&trade_status=TRADE_SUCCESS&total_fee=" + URLEncoder.encode(fields.get("total_fee"), "UTF-8"))
						.getBytes(StandardCharsets.UTF_8));
			}
			connection.getInputStream().close();
		} catch (IOException e) {
			// Alipay's notify does not change what the payment answers the app.
		}
	}
}
