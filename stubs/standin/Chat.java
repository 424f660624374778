/* Stand-in for the app's own server (its PHP endpoints and IM socket), which cannot be had: the endpoints the chat screens call (a user's public data, pinning a chat), answering as the app parses them. */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Chat {
	/** For each user's account, the accounts whose chats the user pinned. */
	private static final Map<Integer, Set<Integer>> pinned = new HashMap<>();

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

	/** Whether the user pinned the chat with that account. */
	public static synchronized boolean isTop(int user, int account) {
		Set<Integer> set = pinned.get(user);
		return set != null && set.contains(account);
	}

	/** GET account: the user's public data. */
	static Object getUser(Request req) {
		State.User u = State.userByAccount(req.str("account"));
		if (u == null) return Reply.fail("用户不存在");
		JSONObject answer = Reply.ok("OK");
		answer.put("resultCode", userModel(u));
		return answer;
	}

	/** GET token, account, action ("1" pins the chat with that account, "0" unpins it). */
	static Object friendTop(Request req) {
		State.User me = State.userByToken(req.str("token"));
		if (me == null) return Reply.fail("请先登录");
		State.User other = State.userByAccount(req.str("account"));
		if (other == null || other == me) return Reply.fail("用户不存在");
		String action = req.str("action");
		if (!action.equals("1") && !action.equals("0")) return Reply.fail("参数错误");
		synchronized (Chat.class) {
			Set<Integer> set = pinned.computeIfAbsent(me.account, k -> new HashSet<>());
			if (action.equals("1")) {
				set.add(other.account);
			} else {
				set.remove(other.account);
			}
		}
		return Reply.ok(action.equals("1") ? "置顶成功" : "取消置顶成功");
	}
}
