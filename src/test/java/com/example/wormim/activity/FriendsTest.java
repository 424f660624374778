/*
 * Robolectric tests that drive the app's chat hub, the phone-contact detail screen, the friends
 * list and the new-friend list as real activities, against the IM server that setUp starts. Other
 * users talk to the app only through ChatTest.Peer sockets, which peer() opens and records so
 * tearDown can close them. Device is registered for both the contacts and the media store
 * authorities, so the hub reads the rows that contact() puts in its static list and saves photos
 * into cache files. Friend links are made directly with Friends.request and Friends.accept and
 * checked with Friends.areFriends. Work the app does in the background is waited for with await
 * and awaitToast.
 */
package com.example.wormim.activity;

import static com.example.wormim.AppTestSupport.await;
import static com.example.wormim.AppTestSupport.awaitToast;
import static com.example.wormim.AppTestSupport.loggedIn;
import static com.example.wormim.AppTestSupport.next;
import static com.example.wormim.AppTestSupport.online;
import static com.example.wormim.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.wormim.AppTestSupport;
import com.example.wormim.R;
import com.example.wormim.application.BaseApplication;
import com.example.wormim.sort.SortModel;
import com.drateza.app.bo.AIMessage;
import com.drateza.app.common.AIMessageType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.Friends;
import standin.State;

/** The chat hub, the phone's contacts and friends; user A is the app, the others plain clients of the IM socket. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
	/**
	 * Every socket that peer() opens is kept here, so tearDown closes it even when a test fails
	 * partway.
	 */
	private final List<ChatTest.Peer> peers = new ArrayList<ChatTest.Peer>();

	@Before
	public void setUp() {
		// The static state below lives for the whole run, so it is reset before each test. The
		// login model is cleared so no user carries over, and the contact rows are cleared so
		// earlier tests' contacts never reach the hub.
		AppTestSupport.startServer();
		BaseApplication.mUserModel = null;
		Device.contacts.clear();
		// Each call creates its own Device, so the two authorities have separate picture counters
		// but share the static contacts list.
		Robolectric.setupContentProvider(Device.class, ContactsContract.AUTHORITY);
		Robolectric.setupContentProvider(Device.class, MediaStore.AUTHORITY);
	}

	@After
	public void tearDown() throws Exception {
		for (ChatTest.Peer peer : peers) {
			peer.socket.close();
		}
	}

	@Test
	public void chatTabOpensTheHubAndItsRowsTheirScreens() {
		loggedIn("13940000101");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tv_chat).performClick();
		WormIMActivity hub = next(main, WormIMActivity.class);
		// The two arrays are parallel: tapping rows[i] must start screens[i].
		int[] rows = { R.id.wormim_friend_rlyt, R.id.wormim_new_friend_rlyt, R.id.wormim_speek_friend_rlyt };
		Class<?>[] screens = { WormImFriendActiivity.class, WormNewFriendActivity.class, RecentActivity.class };
		for (int i = 0; i < rows.length; i++) {
			hub.findViewById(rows[i]).performClick();
			// getNextStartedActivity consumes the intent it returns, so each pass sees only the
			// intent from its own click.
			assertEquals(screens[i].getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void phoneContactsAreSortedByPinyinInitialWithTheRestUnderHash() {
		loggedIn("13940000201");
		contact("张三", "13940000202", true);
		contact("李四", "13940000203", false);
		contact("alice", "13940000204", false);
		contact("110", "110", false);
		contact("刘备", "13940000205", false);
		// Six contacts go in but five rows are expected, because the contact with an empty number
		// is left out.
		contact("没号码", "", false);
		WormIMActivity hub = Robolectric.buildActivity(WormIMActivity.class).setup().get();
		ListView list = (ListView) hub.findViewById(R.id.wormim_listview);
		// Rows are sorted by pinyin initial, then by spelling within an initial: li (李四) comes
		// before liu (刘备), and "110" has no letter, so it goes last under "#".
		String[] names = { "alice", "李四", "刘备", "张三", "110" };
		// null means the letter header is hidden: 刘备 shares "L" with the row above it, so only 李四
		// shows the header.
		String[] catalogs = { "A", "L", null, "Z", "#" };
		assertEquals(names.length, list.getAdapter().getCount());
		for (int i = 0; i < names.length; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(names[i], text(row, R.id.title));
			TextView catalog = (TextView) row.findViewById(R.id.catalog);
			assertEquals(catalogs[i], catalog.getVisibility() == View.VISIBLE ? catalog.getText().toString() : null);
		}
		// Position 3 is 张三, the only listed contact with a photo; a phone contact opens the detail
		// screen with type "10".
		list.performItemClick(null, 3, 3);
		Intent minute = shadowOf(hub).getNextStartedActivity();
		assertEquals(MinuteActivity.class.getName(), minute.getComponent().getClassName());
		assertEquals("10", minute.getStringExtra("type"));
		SortModel model = (SortModel) minute.getSerializableExtra(SortModel.class.getName());
		assertEquals("13940000202", model.getMobile());
		// The file has bytes only if the app inserted the photo into the media store and wrote it
		// through the stream that Device.insert registers.
		assertTrue(new File(model.getUriPath()).length() > 0);
	}

	@Test
	public void contactDetailAsksAPhoneWithAnAccountAndInvitesOneWithout() throws Exception {
		State.User a = online("13940000301");
		State.User b = State.addUser("13940000302", "secret2");
		ChatTest.Peer peer = peer(b);
		contact("张三", "13940000302", true);
		// The spaces in this number must be stripped: no account has it, and the invitation
		// further down is expected to go to 13941100303.
		contact("李四", "139 4110 0303", true);
		WormIMActivity hub = Robolectric.buildActivity(WormIMActivity.class).setup().get();
		// Position 1 is 张三 because 李四 sorts first; this number has an account, so the detail
		// screen offers adding and hides chat.
		MinuteActivity withAccount = contactDetail(hub, 1, "辽宁省沈阳市");
		assertEquals("张三", text(withAccount, R.id.minute_name_tv));
		assertEquals(View.GONE, withAccount.findViewById(R.id.minute_chat_llyt).getVisibility());
		withAccount.findViewById(R.id.minute_add_tv).performClick();
		awaitToast("添加好友信息发送成功！");
		AIMessage request = peer.read();
		assertEquals(AIMessageType.RET_ADD_FRIENDS, request.getType());
		// The request carries the asker's account first, then the target's, joined by a comma.
		assertEquals(a.account + "," + b.account, request.getContent());

		MinuteActivity without = contactDetail(hub, 0, "辽宁省大连市");
		ImageView photo = (ImageView) without.findViewById(R.id.minute_icon_iv);
		// A width of 8 matches the 8×8 bitmap that contact() stores, so the photo came from the
		// contacts provider.
		assertEquals(8, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
		// The invitation SMS shows only as a "[sms] to …" line printed to standard output, so
		// output is captured here. The finally block restores it even if the toast never comes.
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			without.findViewById(R.id.minute_add_tv).performClick();
			awaitToast("邀请好友成功！");
		} finally {
			System.setOut(console);
		}
		assertTrue(printed.toString("UTF-8").contains("[sms] to 13941100303: " + a.name()));
	}

	@Test
	public void aFriendRequestShowsTheAskerOnTheTopScreenAndAcceptingMakesFriends() throws Exception {
		State.User a = online("13940000401");
		State.User b = State.addUser("13940000402", "secret2");
		WormIMActivity top = Robolectric.buildActivity(WormIMActivity.class).setup().get();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(top, WormIMActivity.class);
		// The app is expected to show the request dialog only when its own screen is on top, so
		// the shadow ActivityManager reports a task whose top activity is the hub.
		shadowOf((ActivityManager) top.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		peer(b).write(ChatTest.Peer.message(AIMessageType.GET_ADD_FRIENDS, b, a, null, null));
		// The wait also checks b's mobile, so a dialog that is showing but not yet filled in does
		// not end it.
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& b.mobile.equals(text(ShadowDialog.getLatestDialog(), R.id.worm_dialog_mobile_tv)));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(b.name(), text(dialog, R.id.worm_dialog_name_tv));
		dialog.findViewById(R.id.worm_dialog_sure_iv).performClick();
		awaitToast("同意添加好友");
		assertFalse(dialog.isShowing());
		assertTrue(Friends.areFriends(a.account, b.account));
	}

	@Test
	public void friendsListOpensAFriendToChatWithAndToDelete() {
		State.User a = loggedIn("13940000501");
		// friend() links both users in the server state before the screen loads, so the list comes
		// only from there.
		State.User b = friend(a, "13940000502"), c = friend(a, "13940000503");
		ActivityController<WormImFriendActiivity> shown = Robolectric.buildActivity(WormImFriendActiivity.class).setup();
		WormImFriendActiivity friends = shown.get();
		ListView list = (ListView) friends.findViewById(R.id.wormim_listview);
		await(() -> list.getAdapter().getCount() == 2);
		assertEquals("2位好友", text(friends, R.id.wormim_friend_num_tv));
		// Friends are listed in the order they were added, so c is at row 1 after b.
		assertEquals(c.name(), text(list.getAdapter().getView(1, null, list), R.id.title));
		list.performItemClick(null, 0, 0);
		MinuteActivity minute = next(friends, MinuteActivity.class);
		// A friend opened from this list gets type "9", which hides the add area and offers chat
		// and delete.
		assertEquals("9", minute.getIntent().getStringExtra("type"));
		assertEquals(b.mobile, text(minute, R.id.minute_phone_tv));
		assertEquals(View.GONE, minute.findViewById(R.id.minute_add_llyt).getVisibility());

		// The screen loads the friend's account in the background. The chat intent's receiver must
		// be that account, so the tap waits until the private field is set.
		await(() -> ReflectionHelpers.getField(minute, "account") != null);
		minute.findViewById(R.id.minute_chat_llyt).performClick();
		Intent chat = shadowOf(minute).getNextStartedActivity();
		assertEquals(WormChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(b.account, chat.getIntExtra("receiver", -1));
		assertEquals(b.mobile, chat.getStringExtra("mobile"));
		assertEquals(b.name(), chat.getStringExtra("nickName"));

		minute.findViewById(R.id.minute_delete_llyt).performClick();
		awaitToast("删除好友成功！");
		assertTrue(minute.isFinishing());
		// Pausing and resuming makes the list reload, which shows the deleted friend is gone.
		shown.pause().resume();
		await(() -> list.getAdapter().getCount() == 1);
		assertEquals("1位好友", text(friends, R.id.wormim_friend_num_tv));
		assertEquals(c.name(), text(list.getAdapter().getView(0, null, list), R.id.title));
	}

	@Test
	public void newFriendsListsTheRequestsWaitingAndAcceptsOne() {
		State.User a = loggedIn("13940000601");
		State.User b = State.addUser("13940000602", "secret2"), c = State.addUser("13940000603", "secret2");
		Friends.request(b.account, a.account);
		Friends.request(c.account, a.account);
		// a now has two incoming requests and one outgoing request; only the two incoming ones may
		// be listed.
		Friends.request(a.account, State.addUser("13940000604", "secret2").account);
		WormNewFriendActivity requests = Robolectric.buildActivity(WormNewFriendActivity.class).setup().get();
		ListView list = (ListView) requests.findViewById(R.id.wormim_new_listview);
		await(() -> list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(b.name(), text(row, R.id.worm_dialog_name_tv));
		assertEquals(b.mobile, text(row, R.id.worm_dialog_mobile_tv));
		row.findViewById(R.id.worm_dialog_sure_iv).performClick();
		// Accepting removes the row, so the count dropping to 1 marks the end of the accept.
		await(() -> list.getAdapter().getCount() == 1);
		assertEquals("同意添加好友", ShadowToast.getTextOfLatestToast());
		assertTrue(Friends.areFriends(a.account, b.account));
		// c's request stays pending, so accepting one request must not accept the others.
		assertFalse(Friends.areFriends(a.account, c.account));
	}

	// ---- helpers ----

	/** A new user who asked the user and was accepted. */
	private static State.User friend(State.User user, String mobile) {
		State.User friend = State.addUser(mobile, "secret2");
		// The request has to come before the accept, which answers it.
		Friends.request(friend.account, user.account);
		Friends.accept(user.account, friend.account);
		return friend;
	}

	private ChatTest.Peer peer(State.User user) throws Exception {
		ChatTest.Peer peer = new ChatTest.Peer(user);
		// Recorded before returning, so tearDown closes the socket even if the test fails later.
		peers.add(peer);
		return peer;
	}

	/** Taps the hub's contact in that row and waits for the detail screen's phone area. */
	private static MinuteActivity contactDetail(WormIMActivity hub, int position, String area) {
		((ListView) hub.findViewById(R.id.wormim_listview)).performItemClick(null, position, position);
		MinuteActivity minute = next(hub, MinuteActivity.class);
		// The area text is filled in after the number lookup, so the screen is returned only once
		// it shows the expected area.
		await(() -> area.equals(text(minute, R.id.minute_location_tv)));
		return minute;
	}

	/** A contact on the phone with one number and, if asked, a photo. */
	private static void contact(String name, String number, boolean photo) {
		Map<String, Object> row = new HashMap<String, Object>();
		// Ids start at 1 and follow insertion order, which is what Device.query relies on when it
		// looks up contacts.get(id - 1).
		long id = Device.contacts.size() + 1;
		row.put(Phone.DISPLAY_NAME, name);
		row.put(Phone.NUMBER, number);
		row.put(Phone.CONTACT_ID, id);
		// A PHOTO_ID of 0 marks a contact without a photo; one with a photo reuses its own id.
		row.put(Phone.PHOTO_ID, photo ? id : 0);
		if (photo) {
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			// A small 8×8 JPEG is enough; the detail test checks its width.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
			row.put(ContactsContract.Contacts.Photo.PHOTO, jpeg.toByteArray());
		}
		Device.contacts.add(row);
	}

	/**
	 * The phone's contacts provider and media store, as WormIMActivity uses them: phone rows in the columns
	 * asked for, a contact's photo, and pictures inserted as files whose path the media row names.
	 */
	public static class Device extends ContentProvider {
		/**
		 * Static, so both Device instances and the test helpers see the same rows. Each row maps a
		 * column name to its value.
		 */
		static final List<Map<String, Object>> contacts = new ArrayList<Map<String, Object>>();
		/**
		 * Counts the pictures this instance has inserted, so their ids run 1, 2, 3 ….
		 */
		private long pictures;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor's columns are exactly the ones requested, so a column with no value in a
			// row reads as null.
			MatrixCursor cursor = new MatrixCursor(projection);
			if (MediaStore.AUTHORITY.equals(uri.getAuthority())) {
				// A media row holds only the path of the picture's file: for id 3 that is
				// picture3.jpg in the cache directory, the same file insert writes to.
				cursor.addRow(new Object[] { file(uri).getPath() });
			} else if (ContactsContract.Contacts.Photo.CONTENT_DIRECTORY.equals(uri.getLastPathSegment())) {
				// A photo URI has the form contacts/{id}/photo, so path segment 1 is the contact
				// id. For id 1, row 0's value under the requested column is returned.
				long id = Long.parseLong(uri.getPathSegments().get(1));
				cursor.addRow(new Object[] { contacts.get((int) id - 1).get(projection[0]) });
			} else {
				// Any other query lists every contact in insertion order; the selection and sort
				// order are ignored.
				for (Map<String, Object> contact : contacts) {
					Object[] row = new Object[projection.length];
					for (int i = 0; i < row.length; i++) {
						row[i] = contact.get(projection[i]);
					}
					cursor.addRow(row);
				}
			}
			return cursor;
		}

		/** A new picture, its bytes written to its file. */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			final Uri picture = ContentUris.withAppendedId(uri, ++pictures);
			// Registering a supplier makes the resolver's openOutputStream on the returned URI
			// write to that picture's cache file.
			shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(picture, () -> {
				try {
					return new FileOutputStream(file(picture));
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			});
			return picture;
		}

		private File file(Uri uri) {
			return new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture" + uri.getLastPathSegment() + ".jpg");
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			// Updates and deletes change nothing: update always reports one row and delete reports
			// none.
			return 1;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}
}
