/* Stand-in for the outside VoIP account REST service the app asks (HttpConstant.voipUrl), which cannot be had here: one sub-account per friendlyName, created on SubAccounts and found again on QuerySubAccountByName. */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * POST .../Accounts/<account id>/QuerySubAccountByName?sig=... and .../SubAccounts?sig=... with a JSON body
 * {"appId","friendlyName"}: {"statusCode":"000000","subAccount":{...}}, else an error statusCode and its
 * statusMsg. A request counts only when signed as the app signs it, its keys being blank: the Authorization
 * header is the Base64 of a timestamp (yyyyMMddHHmmss) within five minutes of this server's clock, and sig the
 * upper-case MD5 of that timestamp or of one a few seconds before it (the app takes the sig's timestamp first).
 */
public final class VoipAccounts {
    /** The service's status codes. */
    static final String OK = "000000", UNSIGNED = "111100", NO_NAME = "111101", NOT_FOUND = "111102", EXISTS = "111103";
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    private static final Map<String, JSONObject> byName = new HashMap<>();
    private static int count;

    private VoipAccounts() {
    }

    public static void register(StandInServer s) {
        s.routePrefix("/2013-12-26/Accounts/", VoipAccounts::subAccount);
    }

    /** Finds (QuerySubAccountByName) or creates (SubAccounts) the friendlyName's sub-account. */
    static Object subAccount(Request req) {
        String operation = req.path().substring(req.path().lastIndexOf('/') + 1);
        boolean query = operation.equals("QuerySubAccountByName");
        if (!query && !operation.equals("SubAccounts")) return null;
        if (!signed(req)) return answer(UNSIGNED, "鉴权失败");
        JSONObject body;
        try {
            body = JSON.parseObject(req.bodyText());
        } catch (RuntimeException e) {
            body = null;
        }
        String name = body == null ? null : body.getString("friendlyName");
        if (name == null || name.trim().isEmpty()) return answer(NO_NAME, "friendlyName 不能为空");
        synchronized (VoipAccounts.class) {
            JSONObject account = byName.get(name.trim());
            if (query && account == null) return answer(NOT_FOUND, "子账号不存在");
            if (!query) {
                if (account != null) return answer(EXISTS, "子账号已存在");
                account = Reply.obj("subAccountSid", State.newToken(), "subToken", State.newToken(),
                        "voipAccount", String.format("8%013d", ++count), "voipPwd", State.newToken().substring(0, 8));
                byName.put(name.trim(), account);
            }
            JSONObject answer = answer(OK, "成功");
            answer.put("subAccount", account);
            return answer;
        }
    }

    private static JSONObject answer(String statusCode, String statusMsg) {
        return Reply.obj("statusCode", statusCode, "statusMsg", statusMsg);
    }

    private static boolean signed(Request req) {
        String authorization = req.header("Authorization"), sig = req.query("sig");
        if (authorization == null || sig == null) return false;
        LocalDateTime stamp;
        try {
            stamp = LocalDateTime.parse(new String(Base64.getMimeDecoder().decode(authorization.trim()),
                    StandardCharsets.UTF_8), STAMP);
        } catch (RuntimeException e) {
            return false;
        }
        if (Math.abs(Duration.between(stamp, LocalDateTime.now()).getSeconds()) > 300) return false;
        for (int seconds = 0; seconds <= 5; seconds++) {
            if (md5(STAMP.format(stamp.minusSeconds(seconds))).equals(sig)) return true;
        }
        return false;
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
