/* Stand-in for the outside phone-area look-up service the app asks (HttpConstant.juHeUrl), which cannot be had here: the province and city of a mobile number, found by its prefix in the data file standin/phone_area.txt on the class path. */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * mobile/get?phone=&key=: {"resultcode":"200","reason":..,"result":{"province","city"}}, as base.JuHeModel
 * reads it; "201" for no number, "202" for a number no prefix of the table fits. Any key is taken.
 */
public final class PhoneArea {
	private static final String TABLE = "/standin/phone_area.txt";
	/** Prefix to {province, city}. */
	private static final Map<String, String[]> areas = new HashMap<>();

	private PhoneArea() {
	}

	public static void register(StandInServer s) {
		seed();
		s.route("/mobile/get", PhoneArea::lookUp);
	}

	private static synchronized void seed() {
		try (InputStream in = PhoneArea.class.getResourceAsStream(TABLE)) {
			if (in == null) throw new IllegalStateException("missing data file " + TABLE);
			BufferedReader lines = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			for (String line; (line = lines.readLine()) != null;) {
				String[] row = line.trim().split("\\s+");
				if (row.length == 3 && !row[0].startsWith("#")) areas.put(row[0], new String[] { row[1], row[2] });
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The area of the longest prefix of the number in the table; null if none fits. */
	static synchronized String[] area(String number) {
		for (int end = number.length(); end > 0; end--) {
			String[] area = areas.get(number.substring(0, end));
			if (area != null) return area;
		}
		return null;
	}

	// ---- endpoints ----

	/** GET phone, key: the number's digits, a leading country code 86 left out. */
	static Object lookUp(Request req) {
		String phone = req.str("phone").replaceAll("\\D", "");
		if (phone.length() == 13 && phone.startsWith("86")) phone = phone.substring(2);
		if (phone.isEmpty()) return Reply.obj("resultcode", "201", "reason", "手机号码不能为空");
		String[] area = area(phone);
		if (area == null) return Reply.obj("resultcode", "202", "reason", "查询不到此号码的归属地");
		JSONObject result = Reply.obj("province", area[0], "city", area[1]);
		return Reply.obj("resultcode", "200", "reason", "Return Successd!", "result", result);
	}
}
