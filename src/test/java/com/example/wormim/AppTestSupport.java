package com.example.wormim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import com.example.wormim.application.BaseApplication;
import com.example.wormim.service.WormImService;

import standin.StandInServer;
import standin.State;

/** What the tests share: the stand-in server, waiting on the main looper, following started screens. */
public final class AppTestSupport {

	private AppTestSupport() {
	}

	public static void startServer() {
		StandInServer.start();
	}

	/**
	 * A user registered on the stand-in server and logged in: the session the app keeps in
	 * BaseApplication after its login screen. Each mobile names a new user.
	 */
	public static State.User loggedIn(String mobile) {
		State.User user = State.addUser(mobile, "secret1");
		assertNotNull("another test took " + mobile, user);
		BaseApplication.token = State.login(user);
		BaseApplication.account = String.valueOf(user.account);
		BaseApplication.mobile = user.mobile;
		BaseApplication.nickName = user.name();
		BaseApplication.pwd = user.password;
		return user;
	}

	/**
	 * Runs the main looper until the condition holds, its clock going on as the real one does;
	 * background HTTP answers and delayed messages arrive through it.
	 */
	public static void await(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					fail("timed out waiting");
				}
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
				Thread.sleep(10);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The text of the TextView with that id in the view, screen or dialog. */
	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	public static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	public static String text(Dialog dialog, int id) {
		return text(dialog.getWindow().getDecorView(), id);
	}

	/** A logged-in app user whose app is connected to the IM socket. */
	public static State.User online(String mobile) {
		State.User user = loggedIn(mobile);
		connect(user);
		return user;
	}

	/** Starts WormImService as MainActivity does and waits for the socket's login answer. */
	public static void connect(State.User user) {
		Robolectric.buildService(WormImService.class).create().startCommand(0, 1);
		await(() -> BaseApplication.mUserModel != null);
		assertEquals(user.account + "", BaseApplication.mUserModel.getAccount());
	}

	public static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	public static void awaitToast(final String text) {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits until the activity starts another screen, and starts that screen as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(final Activity from, Class<T> expected) {
		final Intent[] started = new Intent[1];
		await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		if (!expected.getName().equals(started[0].getComponent().getClassName())) {
			fail("started " + started[0].getComponent().getClassName() + ", expected " + expected.getName());
		}
		return Robolectric.buildActivity(expected, started[0]).setup().get();
	}
}
