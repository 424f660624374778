/*
 * Connectivity queries over ConnectivityManager: whether any network is connected, whether the
 * mobile network is connected, and whether the active network is mobile with a subtype the switch
 * counts as 3G. Each call fetches the system service afresh and keeps no state.
 */
package com.example.wormim.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetWorkUtil {
	/** 判断当前的网络是否可用. */
	public static boolean isNetworkAvailable(Context context) {
		boolean result = false;
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No connectivity service means no network, so false.
		if (connectivity == null) {
			result = false;
		} else {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				// The first network in CONNECTED state ends the search with true; a null or empty
				// array leaves false.
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}

	/* 判断是否为mobile网络 */
	public static Boolean isMobile(Context con) {
		ConnectivityManager connManager = (ConnectivityManager) con
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileInfo = connManager.getNetworkInfo(
				ConnectivityManager.TYPE_MOBILE);
		// Guards a null NetworkInfo; the null state then compares unequal to CONNECTED and gives
		// false.
		NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();
		if (NetworkInfo.State.CONNECTED == mobile) {
			return true;
		} else {
			return false;
		}

	}

	public static Boolean getNetWorkType(Context context) {
		/* 得到当前网络是WIFI连接还是3G或2g连接 */
		boolean is3G = false;
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		// No active network, Wi-Fi or any other non-mobile type gives false before the subtype is
		// read.
		if ((info == null) || (info.getType() != ConnectivityManager.TYPE_MOBILE)) {
			System.out.println("not mobile connected");
			is3G = false;
		} else {
			// Only EVDO_0, EVDO_A, UMTS, HSDPA, HSPA and HSUPA set true; the 2G cases, LTE,
			// UNKNOWN and any subtype not listed leave false.
			switch (info.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				break;// 2G 电信1x
			case TelephonyManager.NETWORK_TYPE_GPRS:
				break;// 2G 中国移动
			case TelephonyManager.NETWORK_TYPE_CDMA:
				break;// 2G 电信cdma 2G电信
			case TelephonyManager.NETWORK_TYPE_EDGE:
				break;// 2G 中国联通
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				is3G = true;
				break;// 3G 电信evdo
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				is3G = true;
				break;// 3G 电信evdo
			case TelephonyManager.NETWORK_TYPE_UMTS:
				is3G = true;
				break;// 3G 中国联通
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				is3G = true;
				break;// 3.5G 高速下行分组数据接入技术
			case TelephonyManager.NETWORK_TYPE_HSPA:
				is3G = true;
				break;// 3.5G 高速下行和上行分组数据接入技术
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				is3G = true;
				break;// 3.5G,中国联通
			case TelephonyManager.NETWORK_TYPE_LTE:
				is3G = false;
				break;// 4G
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
				is3G = false;
				break;// 未知
			}

		}
		return is3G;
	}

}
