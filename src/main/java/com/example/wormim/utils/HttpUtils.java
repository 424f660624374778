/*
 * Sends a JSON body by POST and returns the reply body as UTF-8 text, blocking the caller until
 * the server answers or a limit is hit.
 */
package com.example.wormim.utils;

import com.alibaba.fastjson.JSONObject;
import com.example.wormim.engine.HttpConstant;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 通话账号接口：同步 POST JSON，返回应答的 JSON 文本
 */
public class HttpUtils {

	/** 失败时返回 "{}"，不抛出异常 */
	public static String postHttpJsonStrs(String url, JSONObject body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Fifteen-second connect and read limits stop a dead server from blocking forever. The
			// call is synchronous, and Android forbids network access on the main thread, so run
			// it on a worker thread.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Accept", "application/json");
			conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
			// Every request carries the Authorization value from HttpConstant.getBaseAuthStr().
			conn.setRequestProperty("Authorization", HttpConstant.getBaseAuthStr());
			OutputStream out = conn.getOutputStream();
			out.write(body.toJSONString().getBytes("UTF-8"));
			out.close();
			// getInputStream throws on an HTTP error status, which lands in the catch block and
			// returns the empty object instead of the error body.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		} catch (Exception e) {
			Logs.i(e.toString());
			// A failure therefore parses as an empty JSON object with no status code, which
			// callers must treat as an error.
			return "{}";
		} finally {
			if (conn != null) {
				// Runs on success and on failure alike, releasing the connection.
				conn.disconnect();
			}
		}
	}
}
