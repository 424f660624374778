/* Stand-in for the app's own server (its PHP endpoints and IM socket), which cannot be had: the account endpoints (SMS codes, register, login, password reset), answering as the app's screens parse them. */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Codes: getcode.php sends one to a mobile. randomcode.php makes one bound to a fresh token; validate.php,
 * which the app posts right after with that token, the typed mobile and the code, binds it to that mobile
 * and "sends" it there. Either way the code a mobile last received is what register.php and
 * resetpassword.php accept for it, once. The "SMS" is a line on the console.
 */
public final class Accounts {
    private static final class Code {
        final String value;
        String mobile;
        boolean used;

        Code(String value) {
            this.value = value;
        }
    }

    private static final Map<String, Code> byToken = new HashMap<>();
    private static final Map<String, Code> byMobile = new HashMap<>();

    private Accounts() {
    }

    public static void register(StandInServer s) {
        s.route("/service/getcode.php", Accounts::getCode);
        s.route("/service/register.php", Accounts::register);
        s.route("/service/login.php", Accounts::login);
        s.route("/service/randomcode.php", Accounts::randomCode);
        s.route("/service/validate.php", Accounts::validate);
        s.route("/service/resetpassword.php", Accounts::resetPassword);
    }

    /** A mainland mobile number: 11 digits starting with 1. */
    public static boolean isMobile(String s) {
        return s != null && s.matches("1\\d{10}");
    }

    /** Sends a fresh code to the mobile (prints it as the SMS gateway would) and returns it. */
    public static synchronized String sendCode(String mobile) {
        Code c = new Code(State.newCode());
        bind(c, mobile);
        return c.value;
    }

    /** Whether the code is the one the mobile last received and not used yet. */
    public static synchronized boolean codeValid(String mobile, String code) {
        Code c = byMobile.get(mobile);
        return c != null && !c.used && c.value.equals(code);
    }

    /** As codeValid, and uses the code up when it is. */
    public static synchronized boolean useCode(String mobile, String code) {
        if (!codeValid(mobile, code)) return false;
        byMobile.remove(mobile).used = true;
        return true;
    }

    private static void bind(Code c, String mobile) {
        if (c.mobile != null && byMobile.get(c.mobile) == c) byMobile.remove(c.mobile);
        c.mobile = mobile;
        byMobile.put(mobile, c);
        System.out.println("[sms] to " + mobile + ": code " + c.value);
    }

    // ---- endpoints ----

    /** POST mobile: sends an SMS code. */
    static Object getCode(Request req) {
        String mobile = req.str("mobile");
        if (!isMobile(mobile)) return Reply.fail("请输入正确的手机号");
        sendCode(mobile);
        return Reply.ok("验证码已发送");
    }

    /** POST mobile, passwd, code (the SMS code typed): creates the user. */
    static Object register(Request req) {
        String mobile = req.str("mobile"), code = req.str("code");
        String passwd = req.param("passwd");
        if (!isMobile(mobile)) return Reply.fail("请输入正确的手机号");
        if (passwd == null || passwd.trim().isEmpty()) return Reply.fail("密码不能为空");
        if (State.userByMobile(mobile) != null) return Reply.fail("该手机号已注册");
        if (code.isEmpty()) return Reply.fail("请输入验证码");
        if (!codeValid(mobile, code)) return Reply.fail("验证码错误");
        State.User u = State.addUser(mobile, passwd);
        if (u == null) return Reply.fail("该手机号已注册");
        useCode(mobile, code);
        JSONObject answer = Reply.ok("注册成功");
        answer.put("account", String.valueOf(u.account));
        return answer;
    }

    /** POST mobile, passwd: a new session token and the user. */
    static Object login(Request req) {
        String mobile = req.str("mobile");
        String passwd = req.param("passwd");
        if (mobile.isEmpty() || passwd == null || passwd.isEmpty()) return Reply.fail("手机号和密码不能为空");
        State.User u = State.userByMobile(mobile);
        if (u == null) return Reply.fail("该手机号未注册");
        if (!passwd.equals(u.password)) return Reply.fail("密码错误");
        JSONObject answer = Reply.ok("登录成功");
        answer.put("token", State.login(u));
        answer.put("resultCode", Reply.obj(
                "id", String.valueOf(u.id),
                "mobile", u.mobile,
                "name", u.name(),
                "account", String.valueOf(u.account),
                "imgUrl", u.picUrl()));
        return answer;
    }

    /** GET (no params): a fresh code bound to a fresh token. */
    static Object randomCode(Request req) {
        String token = State.newToken();
        Code c = new Code(State.newCode());
        synchronized (Accounts.class) {
            byToken.put(token, c);
            System.out.println("[sms] random code " + c.value + " for token " + token);
        }
        JSONObject answer = Reply.ok("OK");
        answer.put("token", token);
        answer.put("randomCode", c.value);
        return answer;
    }

    /** POST token, mobile, code: the code must be the token's; it is then bound to (sent to) that mobile. */
    static Object validate(Request req) {
        String token = req.str("token"), mobile = req.str("mobile"), code = req.str("code");
        synchronized (Accounts.class) {
            Code c = byToken.get(token);
            if (c == null) return Reply.fail("请先获取验证码");
            if (c.used) return Reply.fail("验证码已使用");
            if (!c.value.equals(code)) return Reply.fail("验证码错误");
            if (!isMobile(mobile)) return Reply.fail("请输入正确的手机号");
            if (State.userByMobile(mobile) == null) return Reply.fail("该手机号未注册");
            bind(c, mobile);
        }
        return Reply.ok("验证码已发送");
    }

    /** POST mobile, verificationCode, password: sets a new password when the code is the mobile's. */
    static Object resetPassword(Request req) {
        String mobile = req.str("mobile"), code = req.str("verificationCode");
        String password = req.param("password");
        State.User u = State.userByMobile(mobile);
        if (u == null) return Reply.fail("该手机号未注册");
        if (password == null || password.trim().isEmpty()) return Reply.fail("密码不能为空");
        if (code.isEmpty()) return Reply.fail("请输入验证码");
        if (!useCode(mobile, code)) return Reply.fail("验证码错误");
        u.password = password;
        return Reply.ok("密码修改成功");
    }
}
