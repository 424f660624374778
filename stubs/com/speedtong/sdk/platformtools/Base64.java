/* Stand-in for the speedtong VoIP SDK's Base64 helper (see ECDevice): hands on to the JDK's. */
package com.speedtong.sdk.platformtools;

public class Base64 {
	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(String data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
