/* Stand-in for the app's own server (its PHP endpoints and IM socket), which cannot be had: the friend endpoints (a phone's account, whether a phone can be asked, the requests waiting for a user, accepting one, the friends list, deleting a friend, the SMS invitation), keeping each friendship as the server's UserFriends record. */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drateza.app.bo.UserFriends;
import com.drateza.app.common.ConstantMap.USER_FRIENDS_STATUS;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * A request is a record from the one asking to the one asked, flag CHECK; it comes over the IM socket
 * (type 9, see ImSocket). Accepting it (friend_update.php) turns its flag to SUCCESS: the two are then
 * friends, whoever asked. friend_check.php answers both readings the app has of it, "the add-friend
 * requests": with a mobile, whether a request may go to that phone ("true": it has an account that is
 * neither the user nor a friend yet; "false": no account, so the app invites it by SMS instead); without
 * one, the requests waiting for the user.
 */
public final class Friends {
	private static final List<UserFriends> records = new ArrayList<>();
	private static long lastId;

	private Friends() {
	}

	public static void register(StandInServer s) {
		s.route("/service/get_account.php", Friends::getAccount);
		s.route("/service/friend_check.php", Friends::friendCheck);
		s.route("/service/friend_invite.php", Friends::friendInvite);
		s.route("/service/friend_update.php", Friends::friendUpdate);
		s.route("/service/friend_list.php", Friends::friendList);
		s.route("/service/friend_del.php", Friends::friendDel);
	}

	/** Records that asking asked wanted to be friends; nothing changes while they are friends or the same request waits. */
	public static synchronized void request(int asking, int wanted) {
		if (areFriends(asking, wanted) || find(asking, wanted, USER_FRIENDS_STATUS.CHECK) != null) return;
		UserFriends record = new UserFriends();
		record.setId(++lastId);
		record.setSendAccountId(asking);
		record.setReceiveAccountId(wanted);
		record.setFlag(USER_FRIENDS_STATUS.CHECK);
		record.setCreateOn(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		records.add(record);
	}

	/** The one asked accepts: they become friends, and a request the other way is settled too; false if nothing was asked. */
	public static synchronized boolean accept(int accepting, int asking) {
		if (areFriends(accepting, asking)) return true;
		UserFriends record = find(asking, accepting, USER_FRIENDS_STATUS.CHECK);
		if (record == null) return false;
		record.setFlag(USER_FRIENDS_STATUS.SUCCESS);
		records.remove(find(accepting, asking, USER_FRIENDS_STATUS.CHECK));
		return true;
	}

	public static synchronized boolean areFriends(int a, int b) {
		return find(a, b, USER_FRIENDS_STATUS.SUCCESS) != null || find(b, a, USER_FRIENDS_STATUS.SUCCESS) != null;
	}

	private static UserFriends find(int sender, int receiver, int flag) {
		for (UserFriends record : records) {
			if (record.getSendAccountId() == sender && record.getReceiveAccountId() == receiver && record.getFlag() == flag) {
				return record;
			}
		}
		return null;
	}

	/** The other users of the user's records with that flag: both ways for SUCCESS (the friends), only the askers for CHECK (the requests waiting). */
	private static synchronized JSONArray users(int account, int flag) {
		JSONArray list = new JSONArray();
		for (UserFriends record : records) {
			if (record.getFlag() != flag) continue;
			State.User u = null;
			if (record.getReceiveAccountId() == account) {
				u = State.userByAccount((int) record.getSendAccountId());
			} else if (flag == USER_FRIENDS_STATUS.SUCCESS && record.getSendAccountId() == account) {
				u = State.userByAccount((int) record.getReceiveAccountId());
			}
			if (u != null) list.add(Chat.userModel(u));
		}
		return list;
	}

	// ---- endpoints ----

	/** GET mobile: the account number of the user with that phone. */
	static Object getAccount(Request req) {
		State.User u = State.userByMobile(req.str("mobile"));
		if (u == null) return Reply.fail("该手机号未注册");
		JSONObject answer = Reply.ok("OK");
		answer.put("resultCode", String.valueOf(u.account));
		return answer;
	}

	/** GET token[, mobile]: whether a request may go to that phone; without a mobile, the users whose requests wait for the user. */
	static Object friendCheck(Request req) {
		State.User me = State.userByToken(req.str("token"));
		if (me == null) return Reply.fail("请先登录");
		JSONObject answer = Reply.ok("OK");
		String mobile = req.str("mobile");
		if (mobile.isEmpty()) {
			answer.put("resultCode", users(me.account, USER_FRIENDS_STATUS.CHECK));
			return answer;
		}
		State.User other = State.userByMobile(mobile);
		if (other == me) return Reply.fail("不能添加自己为好友");
		if (other != null && areFriends(me.account, other.account)) return Reply.fail("已经是好友");
		answer.put("resultCode", String.valueOf(other != null));
		return answer;
	}

	/** GET token, mobile: texts the phone an invitation (printed as the SMS gateway would send it). */
	static Object friendInvite(Request req) {
		State.User me = State.userByToken(req.str("token"));
		if (me == null) return Reply.fail("请先登录");
		String mobile = req.str("mobile");
		if (!Accounts.isMobile(mobile)) return Reply.fail("请输入正确的手机号");
		if (State.userByMobile(mobile) != null) return Reply.fail("该手机号已注册，请直接添加好友");
		System.out.println("[sms] to " + mobile + ": " + me.name() + "(" + me.mobile + ")邀请你使用虫聊，注册后即可加为好友");
		return Reply.ok("邀请已发送");
	}

	/** POST token, account: the user accepts that account's request. */
	static Object friendUpdate(Request req) {
		State.User me = State.userByToken(req.str("token"));
		if (me == null) return Reply.fail("请先登录");
		State.User other = State.userByAccount(req.str("account"));
		if (other == null) return Reply.fail("用户不存在");
		return accept(me.account, other.account) ? Reply.ok("已添加好友") : Reply.fail("没有该好友请求");
	}

	/** GET token: the user's friends. */
	static Object friendList(Request req) {
		State.User me = State.userByToken(req.str("token"));
		if (me == null) return Reply.fail("请先登录");
		JSONObject answer = Reply.ok("OK");
		answer.put("resultCode", users(me.account, USER_FRIENDS_STATUS.SUCCESS));
		return answer;
	}

	/** GET token, account: ends the friendship with that account. */
	static Object friendDel(Request req) {
		State.User me = State.userByToken(req.str("token"));
		if (me == null) return Reply.fail("请先登录");
		State.User other = State.userByAccount(req.str("account"));
		synchronized (Friends.class) {
			if (other == null || !areFriends(me.account, other.account)) return Reply.fail("不是好友");
			for (Iterator<UserFriends> it = records.iterator(); it.hasNext();) {
				UserFriends record = it.next();
				if (record.getSendAccountId() == me.account && record.getReceiveAccountId() == other.account
						|| record.getSendAccountId() == other.account && record.getReceiveAccountId() == me.account) {
					it.remove();
				}
			}
		}
		return Reply.ok("删除成功");
	}
}
