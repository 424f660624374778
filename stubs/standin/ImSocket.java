/* Stand-in for the app's own server (its PHP endpoints and IM socket), which cannot be had: the IM socket, which logs users in, routes their chat messages, keeps them for users who are offline and passes friend requests on. */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drateza.app.bo.AIMessage;
import com.drateza.app.bo.User;
import com.drateza.app.common.AIMessageType;
import com.example.wormim.engine.HttpConstant;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Java serialization over TCP, as the app speaks it: every object in either direction is one whole
 * stream (a fresh ObjectOutputStream writes it, a fresh ObjectInputStream reads it).
 * <ol>
 * <li>The client sends a {@link User} (operation "login", account, password). A known account with
 * its password gets an AIMessage of type SUCCESS whose content is a JSON array holding the user
 * ({account, nick, pic, mobile}); anything else gets type FAIL with "[]", and the connection is closed.</li>
 * <li>Text, voice and pictures (types 3, 33, 43) go unchanged to the receiver's connection; while the
 * receiver is offline they are kept. Type 13 answers with one type 14 whose content is the kept chat
 * messages as a JSON array of SocketModel (bytes in base64), then hands on anything else kept.</li>
 * <li>A friend request (type 9: sender the one asking, receiver the wanted user) is kept as a request
 * (Friends) and reaches the wanted user as type 10 with content "asking,wanted".</li>
 * </ol>
 */
public final class ImSocket {
	/** One logged-in client. */
	private static final class Connection {
		final Socket socket;
		int account;

		Connection(Socket socket) {
			this.socket = socket;
		}

		synchronized void write(Object object) throws IOException {
			ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
			out.writeObject(object);
			out.flush();
		}
	}

	private static final Map<Integer, Connection> online = new HashMap<>();
	/** Messages for users who were offline, oldest first. */
	private static final Map<Integer, List<AIMessage>> kept = new HashMap<>();

	private ImSocket() {
	}

	/** Listens on the setting's host at the app's socket port; does nothing if the port is taken. */
	static void start(String host) {
		final ServerSocket listener;
		try {
			listener = new ServerSocket();
			listener.setReuseAddress(true);
			listener.bind(new InetSocketAddress(host, HttpConstant.SOCKET_PORT), 50);
		} catch (BindException e) {
			return;
		} catch (IOException e) {
			throw new IllegalStateException("cannot listen on " + host + ":" + HttpConstant.SOCKET_PORT, e);
		}
		daemon("standin-im-accept", () -> {
			while (!listener.isClosed()) {
				try {
					Socket socket = listener.accept();
					daemon("standin-im", () -> serve(new Connection(socket)));
				} catch (IOException e) {
					// a failed accept: go on listening
				}
			}
		});
	}

	private static void daemon(String name, Runnable run) {
		Thread t = new Thread(run, name);
		t.setDaemon(true);
		t.start();
	}

	private static void serve(Connection c) {
		try {
			InputStream in = c.socket.getInputStream();
			State.User user = login(read(in));
			if (user == null) {
				c.write(reply(AIMessageType.FAIL, new JSONArray()));
				return;
			}
			c.account = user.account;
			synchronized (ImSocket.class) {
				online.put(user.account, c);
			}
			JSONArray content = new JSONArray();
			content.add(Chat.userModel(user));
			AIMessage welcome = reply(AIMessageType.SUCCESS, content);
			welcome.setReceiver(user.account);
			c.write(welcome);
			while (true) {
				Object object = read(in);
				if (object instanceof AIMessage) {
					handle(c, (AIMessage) object);
				}
			}
		} catch (IOException | ClassNotFoundException | RuntimeException e) {
			// the client went away or sent what is not ours
		} finally {
			synchronized (ImSocket.class) {
				online.remove(c.account, c);
			}
			try {
				c.socket.close();
			} catch (IOException e) {
				// closed already
			}
		}
	}

	/** The registered user a login names with the right password; null if none. */
	private static State.User login(Object object) {
		if (!(object instanceof User) || !"login".equals(((User) object).getOperation())) return null;
		User login = (User) object;
		State.User user = user(login.getAccount());
		return user != null && user.password.equals(login.getPassword()) ? user : null;
	}

	private static State.User user(long account) {
		return account > 0 && account <= Integer.MAX_VALUE ? State.userByAccount((int) account) : null;
	}

	private static void handle(Connection c, AIMessage message) throws IOException {
		switch ((int) message.getType()) {
		case AIMessageType.COM_MES:
		case AIMessageType.SOUND_MESSAGE:
		case AIMessageType.GET_PIC:
			State.User receiver = user(message.getReceiver());
			if (message.getSender() == c.account && receiver != null) {
				deliver(receiver.account, message);
			}
			break;
		case AIMessageType.GET_MES_OFFLINE:
			List<AIMessage> mine;
			synchronized (ImSocket.class) {
				mine = kept.remove(c.account);
			}
			JSONArray chat = new JSONArray();
			List<AIMessage> others = new ArrayList<>();
			for (AIMessage m : mine == null ? new ArrayList<AIMessage>() : mine) {
				if (isChat(m)) {
					chat.add(socketModel(m));
				} else {
					others.add(m);
				}
			}
			AIMessage answer = reply(AIMessageType.RET_MES_OFFLINE, chat);
			answer.setReceiver(c.account);
			c.write(answer);
			for (AIMessage m : others) {
				c.write(m);
			}
			break;
		case AIMessageType.GET_ADD_FRIENDS:
			State.User wanted = user(message.getReceiver());
			if (message.getSender() == c.account && wanted != null && wanted.account != c.account) {
				AIMessage request = new AIMessage();
				request.setType(AIMessageType.RET_ADD_FRIENDS);
				request.setSender(c.account);
				request.setReceiver(wanted.account);
				request.setSenderNick(message.getSenderNick());
				request.setContent(c.account + "," + wanted.account);
				Friends.request(c.account, wanted.account);
				deliver(wanted.account, request);
			}
			break;
		default:
			break;
		}
	}

	/** Writes the message to the user's connection, or keeps it while the user is offline. */
	private static void deliver(int account, AIMessage message) {
		Connection to;
		synchronized (ImSocket.class) {
			to = online.get(account);
		}
		if (to != null) {
			try {
				to.write(message);
				return;
			} catch (IOException e) {
				synchronized (ImSocket.class) {
					online.remove(account, to);
				}
			}
		}
		synchronized (ImSocket.class) {
			kept.computeIfAbsent(account, k -> new ArrayList<>()).add(message);
		}
	}

	private static boolean isChat(AIMessage m) {
		return m.getType() == AIMessageType.COM_MES || m.getType() == AIMessageType.SOUND_MESSAGE
				|| m.getType() == AIMessageType.GET_PIC;
	}

	/** The message as the app's SocketModel reads it: every field a string, the bytes in base64. */
	private static JSONObject socketModel(AIMessage m) {
		return Reply.obj("sender", String.valueOf(m.getSender()), "receiver", String.valueOf(m.getReceiver()),
				"type", String.valueOf(m.getType()), "content", m.getContent(), "bytes", m.getBytes(),
				"senderNick", m.getSenderNick(), "sendTime", m.getSendTime());
	}

	private static AIMessage reply(int type, JSONArray content) {
		AIMessage m = new AIMessage();
		m.setType(type);
		m.setContent(content.toJSONString());
		return m;
	}

	/** One object, as one whole serialization stream; only the app's wire classes are read. */
	private static Object read(InputStream in) throws IOException, ClassNotFoundException {
		ObjectInputStream objects = new ObjectInputStream(in);
		objects.setObjectInputFilter(info -> {
			Class<?> type = info.serialClass();
			if (type == null) return ObjectInputFilter.Status.UNDECIDED;
			return type == User.class || type == AIMessage.class || type == byte[].class
					? ObjectInputFilter.Status.ALLOWED : ObjectInputFilter.Status.REJECTED;
		});
		return objects.readObject();
	}
}
