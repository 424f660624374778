/* Stand-in for the app's own server (its PHP endpoints and IM socket), which cannot be had: the endpoints the chat screens call (a user's public data, pinning a chat), answering as the app parses them. */
package standin;

import com.alibaba.fastjson.JSONObject;

public final class Chat {
	private Chat() {
	}

	public static void register(StandInServer s) {
		s.route("/service/get_user.php", Chat::getUser);
		s.route("/service/friend_top.php", Chat::friendTop);
	}

	/** The app's UserModel of a user: account, nick, pic (a path after the server's address, "" if none), mobile. */
	public static JSONObject userModel(State.User u) {
		String pic = u.pic == null ? "" : u.pic.trim();
		if (!pic.isEmpty() && !pic.startsWith("/") && !pic.startsWith("http")) pic = "/" + pic;
		return Reply.obj("account", String.valueOf(u.account), "nick", u.name(), "pic", pic, "mobile", u.mobile);
	}

	/** GET account: the user's public data. */
	static Object getUser(Request req) {
		State.User u = State.userByAccount(req.str("account"));
		if (u == null) return Reply.fail("用户不存在");
		JSONObject answer = Reply.ok("OK");
		answer.put("resultCode", userModel(u));
		return answer;
	}

	/** GET token, account, action ("1" pins the chat with that account, "0" unpins it; nothing reads the pin back, so none is kept). */
	static Object friendTop(Request req) {
		State.User me = State.userByToken(req.str("token"));
		if (me == null) return Reply.fail("请先登录");
		State.User other = State.userByAccount(req.str("account"));
		if (other == null || other == me) return Reply.fail("用户不存在");
		String action = req.str("action");
		if (!action.equals("1") && !action.equals("0")) return Reply.fail("参数错误");
		return Reply.ok(action.equals("1") ? "置顶成功" : "取消置顶成功");
	}
}
