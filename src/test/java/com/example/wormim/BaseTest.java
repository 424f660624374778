/*
 * Robolectric tests of behaviour every screen shares. A failed HTTP request shows its error as a
 * toast, the goods search sends the text as typed, and a friend-request broadcast opens a dialog
 * only on the activity the ActivityManager reports on top. networkDrops replaces the default
 * ProxySelector, and tearDown puts the saved one back so later tests reach the server again.
 */
package com.example.wormim;

import static com.example.wormim.AppTestSupport.await;
import static com.example.wormim.AppTestSupport.awaitToast;
import static com.example.wormim.AppTestSupport.click;
import static com.example.wormim.AppTestSupport.loggedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.EditText;

import com.example.wormim.activity.GoodListActivity;
import com.example.wormim.activity.LoginActivity;
import com.example.wormim.activity.MyOrderActivity;
import com.example.wormim.activity.ProductDetailActivity;
import com.example.wormim.activity.RepairPhoneActivity;
import com.example.wormim.activity.TelListActivity;
import com.example.wormim.engine.Constant;
import com.example.wormim.engine.HttpConstant;
import com.drateza.app.bo.AIMessage;
import com.drateza.app.common.AIMessageType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import standin.State;

/** What every screen takes from BaseActivity and BaseFragment: their requests and the friend request dialog. */
@RunWith(RobolectricTestRunner.class)
public class BaseTest {
	/**
	 * The selector that was in place before networkDrops. It stays null when a test never changed
	 * it.
	 */
	private ProxySelector before;

	@Before
	public void setUp() {
		AppTestSupport.startServer();
	}

	@After
	public void tearDown() {
		if (before != null) {
			ProxySelector.setDefault(before);
		}
	}

	/**
	 * From now on the app's HTTP requests fail on the way, as when the network drops: they go
	 * through a proxy that is not there. Answers the error they fail with.
	 */
	private String networkDrops() throws IOException {
		// Port 0 picks a free loopback port. Closing the socket at once leaves a port nothing
		// listens on, so a proxy there refuses connections.
		ServerSocket gone = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		final SocketAddress proxy = new InetSocketAddress(InetAddress.getLoopbackAddress(), gone.getLocalPort());
		gone.close();
		before = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// Only http URIs go to the dead proxy; any other scheme connects directly.
				return Collections.singletonList("http".equals(uri.getScheme()) ? new Proxy(Proxy.Type.HTTP, proxy) : Proxy.NO_PROXY);
			}

			// Failed connections need no record here.
			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			// One request to the login URL proves the drop works and captures the exact
			// IOException message that the app's toast must then show.
			new URL(HttpConstant.LOGIN).openStream().close();
			throw new AssertionError("the request went through");
		} catch (IOException e) {
			return e.getMessage();
		}
	}

	@Test
	public void aFailedPostGetOrFragmentGetShowsItsError() throws Exception {
		loggedIn("13960000001");
		String error = networkDrops();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_tel)).setText("13960000001");
		((EditText) login.findViewById(R.id.et_pwd)).setText("secret1");
		// Clearing toasts first keeps an earlier toast with the same text from satisfying
		// awaitToast.
		ShadowToast.reset();
		click(login, R.id.bt_login);
		awaitToast(error);

		ShadowToast.reset();
		// The product screen's request must fail the same way.
		Robolectric.buildActivity(ProductDetailActivity.class, new Intent().putExtra("product_id", "303")).setup();
		awaitToast(error);

		ShadowToast.reset();
		Robolectric.buildActivity(MyOrderActivity.class).setup(); // its order lists are fragments
		awaitToast(error);
	}

	@Test
	public void aSearchIsSentAsTyped() {
		Intent intent = new Intent().putExtra("categoryId", "1");
		GoodListActivity goods = Robolectric.buildActivity(GoodListActivity.class, intent).setup().get();
		AbsListView grid = (AbsListView) goods.findViewById(R.id.gv_good_list);
		// The category first loads 10 items from the server.
		await(() -> grid.getAdapter().getCount() == 10);
		((EditText) goods.findViewById(R.id.et_serch)).setText("菜&瓜"); // no title holds it, while three hold 菜
		// An empty grid shows the ampersand did not cut the query short.
		await(() -> grid.getAdapter().getCount() == 0);
	}

	@Test
	public void aFriendRequestAsksOnTheTopScreenAloneAndNotOnAClosedOne() {
		State.User a = loggedIn("13960000101");
		State.User b = State.addUser("13960000102", "secret2");
		// This screen is created and then destroyed, so it must no longer take the broadcast.
		Robolectric.buildActivity(TelListActivity.class).setup().destroy();
		// This screen stays alive but is not the top one.
		Robolectric.buildActivity(RepairPhoneActivity.class).setup();
		TelListActivity top = Robolectric.buildActivity(TelListActivity.class).setup().get();
		// The shadowed ActivityManager reports a single task whose top activity is the last
		// TelListActivity.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(top, TelListActivity.class);
		shadowOf((ActivityManager) top.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

		AIMessage request = new AIMessage();
		request.setType(AIMessageType.RET_ADD_FRIENDS);
		// The content is the two account numbers joined by a comma.
		request.setContent(a.account + "," + b.account);
		Intent added = new Intent(Constant.add_friend_action).putExtra(AIMessage.class.getName(), request);
		// Only two receivers match the intent, so the destroyed screen's registration no longer
		// counts.
		assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(added).size());
		top.sendBroadcast(added);
		// Idling the looper delivers the broadcast to the receivers.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		// The one dialog shown is the top screen's mDialog, so the live screen that is not on top
		// showed none.
		assertSame(ReflectionHelpers.getField(top, "mDialog"), ShadowDialog.getLatestDialog());
	}
}
