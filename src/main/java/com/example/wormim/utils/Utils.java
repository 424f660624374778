/*
 * Static helpers for MD5 hex digests, mobile-number checks, and conversions between Bitmaps, byte
 * arrays and files. The file helpers log IO errors and return what they have instead of throwing.
 */
package com.example.wormim.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.regex.Pattern;

/**
 * 常用工具类：加密、手机号校验、图片与文件转换
 */
public class Utils {

	/**
	 * Eleven digits starting with 1 whose second digit is 3 to 9, so 13812345678 matches and
	 * 12812345678 does not.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	public static String MD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking to 0..255 and formatting with %02x gives two lowercase hex digits per
				// byte, so a successful result is 32 characters long.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Any failure, including a null str, returns the empty string.
			return "";
		}
	}

	/** 是否是手机号 */
	public static boolean isMobile(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}

	public static Bitmap getBitmap(byte[] bytes) {
		if (bytes == null || bytes.length == 0) {
			return null;
		}
		// decodeByteArray returns null when the bytes are not a decodable picture.
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	public static byte[] getBitmap2Bytes(Bitmap bitmap) {
		if (bitmap == null) {
			// A null bitmap gives an empty array, which getBitmap turns back into null.
			return new byte[0];
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// JPEG at quality 100 keeps most detail but drops any transparency.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}

	public static byte[] getBytesFromFile(File file) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} catch (IOException e) {
			Logs.i(e.toString());
		} finally {
			close(in);
		}
		// After a read error this returns the bytes read so far, possibly none, so an empty array
		// may mean the file was missing.
		return out.toByteArray();
	}

	/** 把数据写到 dirPath/fileName */
	public static File getFile(byte[] data, String dirPath, String fileName) {
		// The mkdirs result is ignored. If the folder cannot be made, the write below fails and is
		// only logged.
		new File(dirPath).mkdirs();
		return getFileFromBytes(data, dirPath + "/" + fileName);
	}

	public static File getFileFromBytes(byte[] data, String path) {
		File file = new File(path);
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(data);
		} catch (IOException e) {
			Logs.i(e.toString());
		} finally {
			close(out);
		}
		// The File is returned even when writing failed, so callers must check whether it exists
		// and how long it is.
		return file;
	}

	private static void close(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				// Errors while closing are swallowed.
				closeable.close();
			} catch (IOException e) {
			}
		}
	}
}
