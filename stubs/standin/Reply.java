/* Stand-in for the app's own server (its PHP endpoints and IM socket), which cannot be had: one HTTP response of the stand-in server, and the JSON envelopes its PHP endpoints answer with. */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;

public final class Reply {
    public static final String JSON_TYPE = "application/json;charset=utf-8";
    /** The app's codes (HttpConstant.RETURN_SUCESS / RETURN_FAIL / RETURN_ERREO). */
    public static final String OK = "10000", FAIL = "20000", ERROR = "30000";

    public final int status;
    public final String contentType;
    public final byte[] body;

    public Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body == null ? new byte[0] : body;
    }

    /** Any value written as JSON (a String is taken as JSON text already). */
    public static Reply json(int status, Object value) {
        String text = value instanceof String ? (String) value : JSON.toJSONString(value);
        return new Reply(status, JSON_TYPE, text.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply text(int status, String contentType, String text) {
        return new Reply(status, contentType, text.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply bytes(String contentType, byte[] bytes) {
        return new Reply(200, contentType, bytes);
    }

    /** An error status with the envelope {"code":"30000","message":...} as its body. */
    public static Reply error(int status, String message) {
        return json(status, envelope(ERROR, message));
    }

    /** A JSON object keeping its keys in the given order: obj("code", "10000", "message", "OK"). */
    public static JSONObject obj(Object... keysAndValues) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            o.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
        }
        return o;
    }

    /** The app's BaseModel envelope {"code":..,"message":..}; add further keys with put(). */
    public static JSONObject envelope(String code, String message) {
        return obj("code", code, "message", message);
    }

    public static JSONObject ok(String message) {
        return envelope(OK, message);
    }

    public static JSONObject fail(String message) {
        return envelope(FAIL, message);
    }

    /** Content type for a stored file, by its name's extension. */
    public static String typeOf(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".webp")) return "image/webp";
        if (n.endsWith(".json")) return JSON_TYPE;
        if (n.endsWith(".txt")) return "text/plain;charset=utf-8";
        return "application/octet-stream";
    }
}
