/*
 * Tests the chat features of the app under Robolectric. The app acts as user A, and every other
 * user is a Peer: a socket client of the IM server that logs in and exchanges serialized AIMessage
 * objects. Tests either send from the chat screen and read what the peer receives, or have a peer
 * send something and poll the screen's list or the xUtils database until it arrives. Some tests
 * swap the server's get_user route for one that answers null, and restore the chat routes with
 * Chat.register in a finally block so later tests see the usual routes. Peers opened during a test
 * are kept and closed in tearDown.
 */
package com.example.wormim.activity;

import static com.example.wormim.AppTestSupport.await;
import static com.example.wormim.AppTestSupport.awaitToast;
import static com.example.wormim.AppTestSupport.connect;
import static com.example.wormim.AppTestSupport.loggedIn;
import static com.example.wormim.AppTestSupport.next;
import static com.example.wormim.AppTestSupport.online;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.drateza.app.bo.AIMessage;
import com.drateza.app.bo.User;
import com.drateza.app.common.AIMessageType;
import com.example.wormim.AppTestSupport;
import com.example.wormim.R;
import com.example.wormim.application.BaseApplication;
import com.example.wormim.engine.Constant;
import com.example.wormim.engine.HttpConstant;
import com.example.wormim.model.FriendModel;
import com.example.wormim.model.SendMessageModel;
import com.example.wormim.model.UserModel;
import com.example.wormim.service.WormImService;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.table.DbModel;
import com.speedtong.sdk.platformtools.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.Chat;
import standin.StandInServer;
import standin.State;

/** Two users in one test JVM: user A is the app; the other users are plain clients of the IM socket. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	/**
	 * Every Peer made through peer() is added here, so tearDown closes its socket even when a test
	 * fails partway.
	 */
	private final List<Peer> peers = new ArrayList<Peer>();

	@Before
	public void setUp() {
		AppTestSupport.startServer();
		// Both are cleared so that awaits on them wait for this test's own socket login and not an
		// earlier one.
		BaseApplication.mUserModel = null;
		BaseApplication.mUserMessage = null;
	}

	@After
	public void tearDown() throws Exception {
		for (Peer peer : peers) {
			peer.socket.close();
		}
	}

	@Test
	public void mainConnectsAndLogsInOverTheSocket() {
		State.User a = loggedIn("13700000101");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// MainActivity only requests the service. Robolectric does not run started services by
		// itself, so the test builds it from the recorded intent and calls startCommand.
		Intent started = shadowOf(main).getNextStartedService();
		assertEquals(WormImService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(WormImService.class, started).create().startCommand(0, 1);
		await(() -> BaseApplication.mUserModel != null);
		// The model stores the account as text while State keeps it as a number, hence the
		// concatenation with an empty string.
		assertEquals(a.account + "", BaseApplication.mUserModel.getAccount());
		assertEquals(a.mobile, BaseApplication.mUserModel.getMobile());
	}

	@Test
	public void wrongPasswordIsRefusedAndNothingIsRead() {
		loggedIn("13700000111");
		// The login request then carries a wrong password. The server still answers, with content
		// "[]", and no user model is ever set.
		BaseApplication.pwd = "wrong";
		Robolectric.buildService(WormImService.class).create().startCommand(0, 1);
		await(() -> BaseApplication.mUserMessage != null);
		assertEquals("[]", BaseApplication.mUserMessage.getContent());
		assertNull(BaseApplication.mUserModel);
	}

	@Test
	public void textWithEmojiGoesBothWays() throws Exception {
		State.User a = online("13700000121");
		State.User b = State.addUser("13700000122", "secret2");
		Peer peer = peer(b);
		WormChatActivity chat = openChat(b);
		chat.findViewById(R.id.worm_smile_iv).performClick();
		View keyboard = chat.findViewById(R.id.face_ll);
		assertEquals(View.VISIBLE, keyboard.getVisibility());
		EditText input = (EditText) chat.findViewById(R.id.worm_input_text_et);
		input.setText("你好");
		// Puts the cursor after both characters, so the face is inserted at the end of the text.
		input.setSelection(2);
		GridView faces = (GridView) keyboard.findViewById(com.selrelio.gifface.R.id.grid);
		// Clicking grid position 1 must insert the code "[f001]" checked below.
		faces.performItemClick(null, 1, 1);
		chat.findViewById(R.id.worm_send_iv).performClick();
		AIMessage got = peer.read();
		assertEquals(AIMessageType.COM_MES, got.getType());
		assertEquals(a.account, got.getSender());
		assertEquals("你好[f001]", got.getContent());

		// The peer's reply holds a face code. The text keeps the code, but exactly one ImageSpan
		// must cover it.
		peer.say(AIMessageType.COM_MES, a, "好的[f002]", null);
		ListView list = (ListView) chat.findViewById(R.id.wrom_chat_listview);
		// Two rows: the message that was sent plus the reply.
		await(() -> list.getAdapter().getCount() == 2);
		TextView text = (TextView) row(list, 1).findViewById(R.id.left_content_tv);
		assertEquals("好的[f002]", text.getText().toString());
		assertEquals(1, ((Spanned) text.getText()).getSpans(0, text.length(), ImageSpan.class).length);
	}

	@Test
	public void voiceAndPictureGoBothWaysAndPlay() throws Exception {
		State.User a = online("13700000131");
		State.User b = State.addUser("13700000132", "secret2");
		Peer peer = peer(b);
		WormChatActivity chat = openChat(b);
		// The clip starts with an AMR header line. Only its bytes matter, since they must arrive
		// unchanged on the peer.
		byte[] clip = "#!AMR\nclip".getBytes("UTF-8");
		byte[] photo = jpeg();

		record(chat, clip);
		AIMessage voice = peer.read();
		assertEquals(AIMessageType.SOUND_MESSAGE, voice.getType());
		// The duration text comes from the three seconds that record holds the button.
		assertEquals("3s", voice.getContent());
		assertArrayEquals(clip, voice.getBytes());

		pickPicture(chat);
		AIMessage picture = peer.read();
		assertEquals(AIMessageType.GET_PIC, picture.getType());
		// Only non-empty is checked, since the app may re-encode the picked image before sending.
		assertTrue(picture.getBytes().length > 0);

		ListView list = (ListView) chat.findViewById(R.id.wrom_chat_listview);
		peer.say(AIMessageType.SOUND_MESSAGE, a, "2s", clip);
		// Row 3 is the received voice, then row 4 the received picture; waiting for each keeps the
		// rows in order.
		await(() -> list.getAdapter().getCount() == 3);
		peer.say(AIMessageType.GET_PIC, a, "", photo);
		await(() -> list.getAdapter().getCount() == 4);
		String played = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WormImVoice.amr";
		// Registers a 2000 ms clip at the path the app plays from, without which ShadowMediaPlayer
		// rejects the data source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(played), new ShadowMediaPlayer.MediaInfo(2000, 0));
		ImageView icon = (ImageView) row(list, 2).findViewById(R.id.left_content_voice_iv);
		icon.performClick();
		assertTrue(((AnimationDrawable) icon.getDrawable()).isRunning());
		// Playing must first write the received bytes to that file and start the voice animation.
		assertArrayEquals(clip, Files.readAllBytes(new File(played).toPath()));
		ImageView shown = (ImageView) row(list, 3).findViewById(R.id.left_picture_content_iv);
		assertNotNull(shown.getDrawable());
	}

	@Test
	public void textVoiceAndPictureGoOutBeforeThePeerIsKnown() throws Exception {
		State.User a = online("13700000171");
		State.User b = State.addUser("13700000172", "secret2");
		Peer peer = peer(b);
		// With get_user answering null the chat screen never learns the peer, so startChat is used
		// instead of openChat, which would wait for it.
		StandInServer.get().route("/service/get_user.php", request -> null);
		try {
			WormChatActivity chat = startChat(b).get();
			((EditText) chat.findViewById(R.id.worm_input_text_et)).setText("在吗");
			chat.findViewById(R.id.worm_send_iv).performClick();
			record(chat, "#!AMR\nclip".getBytes("UTF-8"));
			pickPicture(chat);
		} finally {
			// Restores the normal routes even if a step above throws.
			Chat.register(StandInServer.get());
		}
		// All three messages must still reach the peer, in the order they were sent.
		for (long type : new long[] {AIMessageType.COM_MES, AIMessageType.SOUND_MESSAGE, AIMessageType.GET_PIC}) {
			AIMessage got = peer.read();
			assertEquals(type, got.getType());
			assertEquals(a.account, got.getSender());
		}
	}

	@Test
	public void aTextSentWithoutAConnectionGoesOutOnceItIsBack() throws Exception {
		State.User a = online("13700000181");
		State.User b = State.addUser("13700000182", "secret2");
		Peer peer = peer(b);
		WormChatActivity chat = openChat(b);
		// Drops the socket and the user model to act as a lost connection. Sending must log in
		// again, as the await shows, and then deliver the text.
		WormImService.mClientSocket = null;
		BaseApplication.mUserModel = null;
		((EditText) chat.findViewById(R.id.worm_input_text_et)).setText("还在吗");
		chat.findViewById(R.id.worm_send_iv).performClick();
		await(() -> BaseApplication.mUserModel != null);
		AIMessage got = peer.read();
		assertEquals(a.account, got.getSender());
		assertEquals("还在吗", got.getContent());
	}

	@Test
	public void aClosedChatNoLongerReceivesMessages() {
		loggedIn("13700000201");
		// Destroying the chat screen must leave no receiver registered for the notification
		// action.
		startChat(State.addUser("13700000202", "secret2")).destroy();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication())
				.getReceiversForIntent(new Intent(Constant.notifaction_action)).isEmpty());
	}

	@Test
	public void messagesKeptWhileOfflineArriveAtLogin() throws Exception {
		// Logged in but not connected, so the peer's messages are kept on the server as offline
		// messages.
		State.User a = loggedIn("13700000141");
		State.User b = State.addUser("13700000142", "secret2");
		Peer peer = peer(b);
		peer.say(AIMessageType.COM_MES, a, "在吗", null);
		peer.say(AIMessageType.SOUND_MESSAGE, a, "1s", new byte[] {1, 2, 3});
		// The server handles messages in order, so once the peer's sync is answered both messages
		// above are stored before the app connects.
		peer.sync();
		State.User c = State.addUser("13700000143", "secret2");
		BaseApplication.phone = c.mobile;
		connect(a);
		DbUtils db = BaseApplication.getInstanceBaseApplication().getInstanceDbUtils();
		await(() -> db.count(Selector.from(SendMessageModel.class).where("sender", "=", b.account + "")) == 2);
		peer(c).say(AIMessageType.COM_MES, a, "我是C", null);
		Selector fromC = Selector.from(SendMessageModel.class).where("sender", "=", c.account + "");
		await(() -> db.count(fromC) == 1);
		assertEquals(c.mobile, db.<SendMessageModel>findAll(fromC).get(0).getMobile());
		ListView list = (ListView) openChat(b).findViewById(R.id.wrom_chat_listview);
		// Rows come back in arrival order. localType "2" is the text and "4" the voice, whose
		// bytes are stored Base64-encoded in voiceData.
		DbModel text = (DbModel) list.getAdapter().getItem(0), voice = (DbModel) list.getAdapter().getItem(1);
		assertEquals("在吗", text.getString("content"));
		assertEquals("2", text.getString("localType"));
		assertEquals(b.mobile, text.getString("mobile"));
		assertEquals("4", voice.getString("localType"));
		assertArrayEquals(new byte[] {1, 2, 3}, Base64.decode(voice.getString("voiceData")));
	}

	@Test
	public void messagesKeptWhileOfflineShowEvenIfTheirSenderCannotBeLookedUp() throws Exception {
		State.User a = loggedIn("13700000191");
		State.User b = State.addUser("13700000192", "secret2");
		Peer peer = peer(b);
		peer.say(AIMessageType.COM_MES, a, "在吗", null);
		peer.sync();
		// The chat is opened before connecting, so the offline message has to reach an already
		// open list.
		ListView list = (ListView) openChat(b).findViewById(R.id.wrom_chat_listview);
		StandInServer.get().route("/service/get_user.php", request -> null);
		try {
			connect(a);
			// The adapter may not be set until the first rows arrive, hence the null check.
			await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		} finally {
			Chat.register(StandInServer.get());
		}
		assertEquals("在吗", ((DbModel) list.getAdapter().getItem(0)).getString("content"));
	}

	@Test
	public void messagesFromSomeoneElseStayOutOfTheOpenChat() throws Exception {
		State.User a = loggedIn("13700000211");
		State.User b = State.addUser("13700000212", "secret2"), c = State.addUser("13700000213", "secret2");
		Peer peer = peer(c);
		peer.say(AIMessageType.COM_MES, a, "我是C", null);
		peer.sync();
		// A chat with B is open while only C writes.
		ListView list = (ListView) openChat(b).findViewById(R.id.wrom_chat_listview);
		connect(a);
		DbUtils db = BaseApplication.getInstanceBaseApplication().getInstanceDbUtils();
		await(() -> db.count(Selector.from(SendMessageModel.class).where("sender", "=", c.account + "")) == 1);
		peer.say(AIMessageType.COM_MES, a, "还是C", null);
		await(() -> db.count(Selector.from(SendMessageModel.class).where("sender", "=", c.account + "")) == 2);
		// Runs any pending main-thread updates, so a wrongly routed message would already be in
		// the list when it is counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list.getCount());
	}

	@Test
	public void recentChatsListOpenAndDelete() throws Exception {
		State.User a = online("13700000151");
		State.User b = State.addUser("13700000152", "secret2");
		exchange(a, b, "晚上好", AIMessageType.COM_MES, "你也好", null);
		State.User c = State.addUser("13700000153", "secret2");
		BaseApplication.phone = c.mobile;
		peer(c).say(AIMessageType.COM_MES, a, "我是C", null);
		DbUtils db = BaseApplication.getInstanceBaseApplication().getInstanceDbUtils();
		await(() -> db.count(Selector.from(SendMessageModel.class).where("sender", "=", c.account + "")) == 1);

		RecentActivity recent = Robolectric.buildActivity(RecentActivity.class).setup().get();
		ListView list = (ListView) recent.findViewById(R.id.recent_listview);
		// B and C have both written to A, but only B is expected in the recent list.
		assertEquals(1, list.getAdapter().getCount());
		View row = row(list, 0);
		assertEquals(b.name(), ((TextView) row.findViewById(R.id.recent_item_name_tv)).getText().toString());
		assertEquals(b.mobile, ((TextView) row.findViewById(R.id.recent_item_phone_tv)).getText().toString());

		list.performItemClick(row, 0, 0);
		Intent minute = shadowOf(recent).getNextStartedActivity();
		assertEquals(MinuteActivity.class.getName(), minute.getComponent().getClassName());
		// Type "8" is the extra the recent list passes to MinuteActivity, along with the friend
		// holding B's account.
		assertEquals("8", minute.getStringExtra("type"));
		FriendModel friend = (FriendModel) minute.getSerializableExtra(FriendModel.class.getName());
		assertEquals(b.account + "", friend.getAccount());

		// The row's icon deletes the conversation, and its messages are no longer in the chat with
		// B either.
		row.findViewById(R.id.recent_item_icon_iv).performClick();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, ((ListView) openChat(b).findViewById(R.id.wrom_chat_listview)).getCount());
	}

	@Test
	public void chatDetailsPinSearchPicturesAndClear() throws Exception {
		State.User a = online("13700000161");
		State.User b = State.addUser("13700000162", "secret2");
		WormChatActivity chat = exchange(a, b, "明天见[f003]", AIMessageType.GET_PIC, "", jpeg());

		chat.findViewById(R.id.base_header_right_iv).performClick();
		WormDetailActivity detail = next(chat, WormDetailActivity.class);
		assertEquals(b.name(), ((TextView) detail.findViewById(R.id.worm_detail_nick_tv)).getText().toString());
		View pin = detail.findViewById(R.id.worm_detail_top_iv);
		pin.performClick();
		// Each pin toggle shows its own toast and swaps the background, checked by the drawable
		// resource it was created from.
		awaitToast("置顶成功！");
		assertEquals(R.drawable.worm_detail_top_bg, shadowOf(pin.getBackground()).getCreatedFromResId());
		pin.performClick();
		awaitToast("取消置顶成功！");
		assertEquals(R.drawable.worm_detail_nonaml_bg, shadowOf(pin.getBackground()).getCreatedFromResId());

		detail.findViewById(R.id.worm_detail_message_rlyt).performClick();
		WormRecordActivity record = next(detail, WormRecordActivity.class);
		((EditText) record.findViewById(R.id.worm_record_search_et)).setText("明天");
		record.findViewById(R.id.worm_record_sousuo_iv).performClick();
		ListView found = (ListView) record.findViewById(R.id.worm_record_listview);
		// The search text matches the one text message; a text with no match empties the list and
		// shows the no-result view.
		assertEquals(1, found.getAdapter().getCount());
		((EditText) record.findViewById(R.id.worm_record_search_et)).setText("后天");
		record.findViewById(R.id.worm_record_sousuo_iv).performClick();
		assertEquals(0, found.getAdapter().getCount());
		assertEquals(View.VISIBLE, record.findViewById(R.id.worm_record_no_search_tv).getVisibility());

		detail.findViewById(R.id.worm_detail_pic_rlyt).performClick();
		WormPicActivity pictures = next(detail, WormPicActivity.class);
		ListView months = (ListView) pictures.findViewById(R.id.worm_pic_listview);
		// Pictures are grouped into rows with a grid each: here one group holding the one received
		// picture.
		assertEquals(1, months.getAdapter().getCount());
		GridView grid = (GridView) row(months, 0).findViewById(R.id.worm_pic_gridview);
		assertEquals(1, grid.getAdapter().getCount());

		detail.findViewById(R.id.worm_detail_clear_rlyt).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Clearing needs confirming in the popup, which then closes and leaves the chat with B
		// empty.
		popup.getContentView().findViewById(R.id.wormim_sure_chat_llyt).performClick();
		assertEquals("清除聊天记录成功！", ShadowToast.getTextOfLatestToast());
		assertFalse(popup.isShowing());
		assertEquals(0, ((ListView) openChat(b).findViewById(R.id.wrom_chat_listview)).getCount());
	}

	// ---- helpers ----

	/** WormChatActivity as MinuteActivity's chat button opens it, with what MinuteActivity has set by then. */
	private static WormChatActivity openChat(State.User peer) {
		WormChatActivity chat = startChat(peer).get();
		// The screen fills mUserModel from its own get_user request, so callers see a chat that
		// knows its peer.
		await(() -> chat.mUserModel != null);
		return chat;
	}

	/** The same screen, its request for the peer's user not yet answered. */
	private static ActivityController<WormChatActivity> startChat(State.User peer) {
		// Sets what MinuteActivity would have set before opening the chat. oUserModel is a JSON
		// round-trip copy of the server's user model.
		BaseApplication.phone = peer.mobile;
		BaseApplication.oUserModel = JSONObject.parseObject(Chat.userModel(peer).toJSONString(), UserModel.class);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WormChatActivity.class)
				.putExtra("receiver", peer.account).putExtra("mobile", peer.mobile)
				.putExtra("nickName", peer.name());
		return Robolectric.buildActivity(WormChatActivity.class, intent).setup();
	}

	/** Holds the record button for three seconds while the microphone fills the file with the clip. */
	private static void record(WormChatActivity chat, byte[] clip) throws Exception {
		View button = chat.findViewById(R.id.worm_speek_btn);
		button.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// ACTION_DOWN starts recording into the file named by the button's mFileName field; the
		// clip is written there to act as the recorded sound.
		Files.write(new File((String) ReflectionHelpers.getField(button, "mFileName")).toPath(), clip);
		// Advances the main looper by three seconds so the recording lasts that long before
		// ACTION_UP at event time 3000.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		button.onTouchEvent(MotionEvent.obtain(0, 3000, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** Opens the album from the more panel and picks a picture there. */
	private static void pickPicture(WormChatActivity chat) {
		chat.findViewById(R.id.worm_add_iv).performClick();
		chat.findViewById(R.id.worm_picture_llyt).performClick();
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Returns a content URI as the gallery's pick result, which the screen reads and sends as
		// a picture.
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
	}

	/** A sends B a text through the chat screen; B's answer comes back and shows. */
	private WormChatActivity exchange(State.User a, State.User b, String text, long type, String answer, byte[] bytes)
			throws Exception {
		Peer peer = peer(b);
		WormChatActivity chat = openChat(b);
		((EditText) chat.findViewById(R.id.worm_input_text_et)).setText(text);
		chat.findViewById(R.id.worm_send_iv).performClick();
		// The peer must receive the text before answering, so the chat ends with exactly two rows.
		assertEquals(text, peer.read().getContent());
		peer.say(type, a, answer, bytes);
		ListView list = (ListView) chat.findViewById(R.id.wrom_chat_listview);
		await(() -> list.getAdapter().getCount() == 2);
		return chat;
	}

	private static View row(ListView list, int position) {
		ListAdapter adapter = list.getAdapter();
		// Builds a fresh row view from the adapter, bound with the same listeners, since the list
		// itself lays out nothing in these tests.
		return adapter.getView(position, null, list);
	}

	/** A small photo as the gallery holds it. */
	private static byte[] jpeg() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A 4 by 3 bitmap compressed as JPEG at quality 90.
		Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	private Peer peer(State.User user) throws Exception {
		Peer peer = new Peer(user);
		peers.add(peer);
		return peer;
	}

	/** A user's client of the IM socket, speaking its protocol: one whole object stream per object. */
	static final class Peer {
		final State.User user;
		final Socket socket;

		Peer(State.User user) throws Exception {
			this.user = user;
			socket = new Socket(HttpConstant.SOCKET_HOST, HttpConstant.SOCKET_PORT);
			// Reads give up after ten seconds instead of blocking a failed test forever.
			socket.setSoTimeout(10000);
			User login = new User();
			login.setOperation("login");
			login.setAccount(user.account);
			login.setPassword(user.password);
			write(login);
			// The login answer must mention the user's mobile, which confirms the peer is logged
			// in before a test uses it.
			assertTrue(read().getContent().contains(user.mobile));
		}

		void write(Object object) throws Exception {
			// Each object gets a new ObjectOutputStream with its own header, as the protocol
			// expects.
			ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
			out.writeObject(object);
			out.flush();
		}

		AIMessage read() throws Exception {
			// Likewise a new ObjectInputStream per object, to read each header in turn.
			return (AIMessage) new ObjectInputStream(socket.getInputStream()).readObject();
		}

		/** Asks for its offline messages and reads the answer (type 14); the server has handled all sent before. */
		AIMessage sync() throws Exception {
			// The content is null here, since only the type and sender matter for this request.
			say(AIMessageType.GET_MES_OFFLINE, user, null, null);
			AIMessage answer = read();
			assertEquals(AIMessageType.RET_MES_OFFLINE, answer.getType());
			return answer;
		}

		void say(long type, State.User to, String content, byte[] bytes) throws Exception {
			write(message(type, user, to, content, bytes));
		}

		static AIMessage message(long type, State.User from, State.User to, String content, byte[] bytes) {
			AIMessage message = new AIMessage();
			message.setType(type);
			message.setSender(from.account);
			message.setReceiver(to.account);
			message.setSenderNick(from.name());
			message.setContent(content);
			// A fixed send time keeps messages alike between runs.
			message.setSendTime("20150301120000");
			message.setBytes(bytes);
			return message;
		}
	}
}
