/*
 * Parses a payment result string into a "reason,status" text. parseResult must run before
 * getResult. Without it both fields stay empty, and getResult gives the unknown-result reason with
 * status -1.
 */
package com.example.wormin.aliyay;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝支付结果。原始结果形如 resultStatus={状态码};memo={说明};result={订单信息}，
 * getResult() 给出 "原因,状态码"：调用方按逗号拆开，第二段为 9000 即支付成功，第一段给用户看
 */
public class Result {

	/** 没有说明时按状态码给出的原因 */
	private static final Map<String, String> REASONS = new HashMap<String, String>();
	static {
		REASONS.put("9000", "支付成功");
		REASONS.put("8000", "正在处理中");
		REASONS.put("4000", "订单支付失败");
		REASONS.put("6001", "用户中途取消");
		REASONS.put("6002", "网络连接出错");
	}

	/** 原始结果里没有状态码时记作 -1 */
	private static final String NO_STATUS = "-1";

	/** key={value}，value 到后面紧跟 ; 或结尾的 } 为止 */
	private static final Pattern FIELD = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;|$)", Pattern.DOTALL);

	private final String mRaw;
	private String mResultStatus = "";
	private String mMemo = "";

	public Result(String raw) {
		mRaw = raw;
	}

	/**
	 * 拆出状态码 resultStatus 和说明 memo
	 */
	public void parseResult() {
		if (mRaw == null) {
			return;
		}
		Matcher matcher = FIELD.matcher(mRaw);
		// For resultStatus={9000};memo={};result={...}, status becomes 9000 and memo stays empty.
		// Other keys are skipped, and a repeated key keeps its last value. A } inside a value ends
		// it only when ; or the end of the text follows.
		while (matcher.find()) {
			String key = matcher.group(1);
			String value = matcher.group(2).trim();
			if ("resultStatus".equals(key)) {
				mResultStatus = value;
			} else if ("memo".equals(key)) {
				mMemo = value;
			}
		}
	}

	/**
	 * "原因,状态码"，总含一个半角逗号：原因里的半角逗号换成全角
	 */
	public String getResult() {
		// An unknown status with no memo gets the fallback reason, while a memo always wins over
		// the table. With status 4000 and memo a,b the result is a，b,4000.
		String status = mResultStatus.length() == 0 ? NO_STATUS : mResultStatus;
		String reason = mMemo;
		if (reason.length() == 0) {
			reason = REASONS.containsKey(status) ? REASONS.get(status) : "支付结果未知";
		}
		return reason.replace(',', '，') + "," + status;
	}
}
