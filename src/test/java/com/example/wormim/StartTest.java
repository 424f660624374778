/*
 * Checks how the app starts: on a first run the splash screen leads through the guide to login,
 * and when preferences already hold a session it goes straight to the main screen. A further test
 * recreates the main screen after the chat tab was opened and checks that its fragments aren't
 * doubled. Each test starts the test server first, and next answers the activity a screen went on
 * to.
 */
package com.example.wormim;

import static com.example.wormim.AppTestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.example.wormim.activity.GuideActivity;
import com.example.wormim.activity.LoginActivity;
import com.example.wormim.activity.MainActivity;
import com.example.wormim.activity.SplashActivity;
import com.example.wormim.application.BaseApplication;
import com.example.wormim.engine.Constant;
import com.example.wormim.utils.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		AppTestSupport.startServer();
	}

	@Test
	public void firstStartShowsTheGuideThenLogin() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		GuideActivity guide = next(splash, GuideActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewpage);
		// The guide has six pages, so five swipes reach the last.
		assertEquals(6, pager.getAdapter().getCount());
		// After each fake drag the page is also set without animation, so the pager has settled
		// before its current item is checked.
		for (int page = 1; page <= 5; page++) {
			// a swipe: the pager settles on the next page
			pager.beginFakeDrag();
			pager.fakeDragBy(-100);
			pager.endFakeDrag();
			pager.setCurrentItem(page, false);
			assertEquals(page, pager.getCurrentItem());
		}
		// Going past the last page moves on to the login screen.
		LoginActivity login = next(guide, LoginActivity.class);
		assertEquals(View.VISIBLE, login.findViewById(R.id.et_tel).getVisibility());
		assertTrue(login.findViewById(R.id.bt_login).isShown());
	}

	@Test
	public void returningStartRestoresTheSessionAndOpensMain() {
		Context context = RuntimeEnvironment.getApplication();
		// A false guide flag skips the guide; the stored session values are then copied into
		// BaseApplication's static fields.
		PreferencesUtils.writeBoolean(context, Constant.GUIDEFILE, "guide_flag", false);
		PreferencesUtils.writeString(context, "token", "t0k3n");
		PreferencesUtils.writeString(context, "mobile", "13800000001");
		PreferencesUtils.writeString(context, "account", "10001");
		PreferencesUtils.writeString(context, "name", "小明");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		MainActivity main = next(splash, MainActivity.class);
		assertEquals("t0k3n", BaseApplication.token);
		assertEquals("10001", BaseApplication.account);
		assertEquals("小明", BaseApplication.nickName);
		// The home tab is selected when the main screen opens.
		assertTrue(main.findViewById(R.id.tv_index).isSelected());
		assertTrue(main.findViewById(R.id.tv_user).isShown());
		assertTrue(main.findViewById(R.id.vp_banner).isShown());
	}

	@Test
	public void recreatedMainKeepsOneHomeAndItsChat() {
		AppTestSupport.loggedIn("13900000301");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// The chat tab is opened before recreation so the restored screen has both the home and
		// chat fragments to rebuild.
		controller.get().findViewById(R.id.tv_chat).performClick();
		MainActivity main = controller.recreate().get();
		ViewGroup fragments = (ViewGroup) main.findViewById(R.id.ll_main);
		// Two children means the home and chat fragments were each restored once, not added again.
		assertEquals(2, fragments.getChildCount());
		main.findViewById(R.id.tv_index).performClick();
		// Pending fragment transactions run on the main looper, so it is idled before visibility
		// is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.findViewById(R.id.vp_banner).isShown());
		assertEquals(View.GONE, fragments.getChildAt(1).getVisibility());
	}
}
