/* Stand-in for the app's own server (its PHP endpoints and IM socket), which cannot be had: the profile endpoints (the user's own data and its changes, the avatar upload), answering as the app's screens parse them. */
package standin;

/**
 * member_info.php answers the logged-in user's data flat, with no envelope. member_update.php changes
 * the fields it is sent (nickName, mobile, sex, a multipart file "pic") after checking them all; the
 * picture is kept and served, and member_info then names it as an absolute URL.
 */
public final class Profile {
    private Profile() {
    }

    public static void register(StandInServer s) {
        s.route("/service/member_info.php", Profile::memberInfo);
        s.route("/service/member_update.php", Profile::memberUpdate);
    }

    /** GET token: {"nickname","slogan","pic","sex","mobile"}. */
    static Object memberInfo(Request req) {
        State.User u = State.userByToken(req.str("token"));
        if (u == null) return Reply.fail("请先登录");
        return Reply.obj("nickname", u.name(), "slogan", u.slogan, "pic", u.picUrl(), "sex", u.sex,
                "mobile", u.mobile);
    }

    /** POST token and any of nickName, mobile, sex ("1" man, "0" woman), pic (a file). */
    static Object memberUpdate(Request req) {
        State.User u = State.userByToken(req.str("token"));
        if (u == null) return Reply.fail("请先登录");
        String nickName = req.param("nickName"), mobile = req.param("mobile"), sex = req.param("sex");
        Request.Upload pic = req.file("pic");
        if (nickName == null && mobile == null && sex == null && pic == null) return Reply.fail("没有要修改的资料");
        if (nickName != null && nickName.trim().isEmpty()) return Reply.fail("昵称不能为空");
        if (sex != null && !sex.equals("0") && !sex.equals("1")) return Reply.fail("请选择性别");
        if (pic != null && pic.bytes.length == 0) return Reply.fail("请选择图片");
        synchronized (State.class) {
            if (mobile != null) {
                mobile = mobile.trim();
                if (!Accounts.isMobile(mobile)) return Reply.fail("请输入正确的手机号");
                State.User holder = State.userByMobile(mobile);
                if (holder != null && holder != u) return Reply.fail("该手机号已被绑定");
                u.mobile = mobile;
            }
            if (nickName != null) u.nickname = nickName.trim();
            if (sex != null) u.sex = sex;
            if (pic != null) u.pic = State.storeFile(pic.bytes, pic.filename);
        }
        return Reply.ok(pic != null ? "头像修改成功" : "修改成功");
    }
}
