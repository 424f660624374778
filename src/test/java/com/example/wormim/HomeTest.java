/*
 * Tests the home screen against a local HTTP server that is started before each test: the bottom
 * bar, the banner, the weather strip and the weather pages, the offline case, and the phone and
 * after-sales entries. Each test logs in its own mobile number before it builds MainActivity.
 * Expected values are read from the same URLs the app requests, through served, so the assertions
 * follow whatever the server returns rather than fixed text. Loads that finish later are waited
 * for with AppTestSupport.await before any assertion.
 */
package com.example.wormim;

import static com.example.wormim.AppTestSupport.await;
import static com.example.wormim.AppTestSupport.next;
import static com.example.wormim.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.wormim.activity.MainActivity;
import com.example.wormim.activity.RepairPhoneActivity;
import com.example.wormim.activity.StoreActivity;
import com.example.wormim.activity.TelListActivity;
import com.example.wormim.activity.UserActivity;
import com.example.wormim.activity.WeatherActivity;
import com.example.wormim.engine.HttpConstant;
import com.example.wormim.fragment.IndexFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;

import standin.Weather;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Before
	public void setUp() {
		// The server has to be up before an activity is built or served() is called, because both
		// reach it over HTTP.
		AppTestSupport.startServer();
	}

	private static MainActivity main(String mobile) {
		// Login comes first so that the activity starts as a logged-in user; setup() then runs the
		// activity through create, start and resume.
		AppTestSupport.loggedIn(mobile);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** What the stand-in server answers at that address, as the app is sent it. */
	private static JSONObject served(String url) throws Exception {
		// Reads the whole body, decodes it as UTF-8 and parses one JSON object; try-with-resources
		// closes the stream even if parsing throws.
		try (InputStream in = new URL(url).openStream()) {
			return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	private static String started(Activity from) {
		// getNextStartedActivity takes the intent off the shadow's queue, so each call reports the
		// next start; null means nothing was started.
		Intent intent = shadowOf(from).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	private static int icon(View view) {
		// Gives the resource id the background drawable was inflated from, which tells a focused
		// dot from a normal one.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void bottomBarOpensStoreAndUserAndBackTwiceExits() {
		MainActivity main = main("13900000401");
		// The index fragment must already be in the ll_main container once setup() returns.
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.ll_main) instanceof IndexFragment);
		assertTrue(main.findViewById(R.id.vp_banner).isShown());
		main.findViewById(R.id.tv_store).performClick();
		// started() has consumed the store intent, so the next assertion sees only the start
		// caused by the user tab.
		assertEquals(StoreActivity.class.getName(), started(main));
		main.findViewById(R.id.tv_user).performClick();
		assertEquals(UserActivity.class.getName(), started(main));

		// The same key event is sent twice: the first press only shows the toast and leaves the
		// activity running, and the second finishes it.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.dispatchKeyEvent(back);
		assertEquals(main.getString(R.string.exit_app_twice), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(back);
		assertTrue(main.isFinishing());
	}

	@Test
	public void bannerShowsTheServersFocusPictures() throws Exception {
		// The picture count is read before the activity exists, so it does not depend on anything
		// the app renders.
		int pictures = served(HttpConstant.INDEX).getJSONArray("focusPictures").size();
		MainActivity main = main("13900000402");
		final ViewPager banner = (ViewPager) main.findViewById(R.id.vp_banner);
		// The adapter is set only once the index response has arrived; until then the pager has
		// none.
		await(() -> banner.getAdapter() != null);
		int[] dots = { R.id.dot_0, R.id.dot_1, R.id.dot_2, R.id.dot_3, R.id.dot_4 };
		for (int i = 0; i < dots.length; i++) {
			// Dot i is visible exactly when i is less than the picture count; with 3 pictures,
			// dots 0 to 2 are visible and dots 3 and 4 are not.
			assertEquals(i < pictures, main.findViewById(dots[i]).getVisibility() == View.VISIBLE);
		}
		// the served picture (320 x 160) replaces the loading image
		await(() -> {
			ImageView page = (ImageView) banner.getChildAt(0);
			return page.getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth() == 320;
		});
		// false jumps straight to the page without smooth scrolling. The assertions expect
		// position pictures + 1 to light dot 1, so positions are taken modulo the count: with 3
		// pictures, item 4 gives 4 % 3 = 1.
		banner.setCurrentItem(pictures + 1, false);
		assertEquals(R.drawable.homefrg_dot_icon_focused, icon(main.findViewById(R.id.dot_1)));
		assertEquals(R.drawable.homefrgdot_icon_normal, icon(main.findViewById(R.id.dot_0)));
	}

	@Test
	public void homeStripAndWeatherPagesShowTheForecast() throws Exception {
		// The forecast list as the server sends it; the strip and the pages below are checked
		// against its entries.
		JSONArray days = served(HttpConstant.weatherUrls).getJSONArray("resultvalue");
		MainActivity main = main("13900000403");
		final View home = main.getWindow().getDecorView();
		// Once the sixth slot has text, the strip is treated as filled.
		await(() -> text(home, R.id.weather_next_sex_tv).length() > 0);
		// Entry 0 of the list is not shown: entries 1 to 6 fill the six slots, so the first slot
		// shows entry 1's date and the sixth slot shows entry 6's high temperature.
		assertEquals(days.getJSONObject(1).getString("date"), text(home, R.id.weather_next_one_week_tv));
		assertEquals(days.getJSONObject(6).getString("htemp"), text(home, R.id.weather_next_sex_tv));

		main.findViewById(R.id.tv_weather).performClick();
		WeatherActivity weather = next(main, WeatherActivity.class);
		final ViewPager pages = (ViewPager) weather.findViewById(R.id.weather_viewpager);
		// The weather screen always has three pages here, however long the server's list is.
		assertEquals(3, pages.getAdapter().getCount());
		await(() -> shown(pages, R.id.weather_date_tv) != null);
		View today = shown(pages, R.id.weather_date_tv);
		// The first page is labelled as today and shows entry 1, the same day as the strip's first
		// slot.
		assertEquals("今天", text(today, R.id.weather_current_date_tv));
		assertEquals(days.getJSONObject(1).getString("date"), text(today, R.id.weather_date_tv));
		assertEquals(days.getJSONObject(1).getString("htemp"), text(today, R.id.weather_temperature_tv));

		pages.setCurrentItem(2, false);
		View third = shown(pages, R.id.weather_date_tv);
		// The third page shows entry 3, and its field for the next three days ends at entry 6 (3 +
		// 3).
		assertEquals(days.getJSONObject(3).getString("date"), text(third, R.id.weather_date_tv));
		assertEquals(days.getJSONObject(6).getString("date"), text(third, R.id.weather_next_three_tv));
		// The current-date label is hidden on pages other than the first.
		assertEquals(View.GONE, third.findViewById(R.id.weather_current_date_tv).getVisibility());
		ViewGroup dots = (ViewGroup) weather.findViewById(R.id.weather_icon_llyt);
		// The indicator row has one dot per page; after the jump to page 2 only the dot at index 2
		// uses the selected drawable.
		assertEquals(R.drawable.weather_select_point_bg, icon(dots.getChildAt(2)));
		assertEquals(R.drawable.weather_nomal_point_bg, icon(dots.getChildAt(0)));
	}

	/** The pager's filled page (a page is filled when it is shown; the pager keeps its neighbours only). */
	private static View shown(ViewPager pages, int id) {
		for (int i = 0; i < pages.getChildCount(); i++) {
			View page = pages.getChildAt(i);
			// A child counts as the shown page as soon as the given text view is non-empty; the
			// first such child in child order wins, and null means no page has been filled yet.
			if (text(page, id).length() > 0) {
				return page;
			}
		}
		return null;
	}

	@Test
	public void nightWeatherChoosesTheIcon() {
		// Entries 0 and 5 are the same condition and must give the same icon; entries 1, 2 and 4
		// are different conditions that all expect weather_2.
		String[] nights = { "晴", "多云", "阴", "雷雨", "小雨", "晴" };
		int[] icons = { R.drawable.weather_1, R.drawable.weather_2, R.drawable.weather_2, R.drawable.weather_3,
				R.drawable.weather_2, R.drawable.weather_1 };
		for (int i = 0; i < nights.length; i++) {
			// The night condition is set on Weather.day's record for today and each of the next
			// five days before the activity is built, so the app's first request sees it.
			Weather.day("青岛", LocalDate.now().plusDays(i)).weanight = nights[i];
		}
		MainActivity main = main("13900000404");
		final View home = main.getWindow().getDecorView();
		await(() -> text(home, R.id.weather_next_sex_tv).length() > 0);
		int[] slots = { R.id.weather_next_one_iv, R.id.weather_next_two_iv, R.id.weather_next_three_iv,
				R.id.weather_next_four_iv, R.id.weather_next_five_iv, R.id.weather_next_sex_iv };
		for (int i = 0; i < slots.length; i++) {
			// The night text is the failure message, so a wrong icon names the condition that
			// caused it.
			assertEquals(nights[i], icons[i], icon(home.findViewById(slots[i])));
		}
	}

	@Test
	public void withoutNetworkHomeSaysSoAndAsksNothing() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Every network is marked disconnected before MainActivity is built, so the home screen
		// finds no connection from its first check.
		for (NetworkInfo network : connectivity.getAllNetworkInfo()) {
			shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
		MainActivity main = main("13900000407");
		// About one second in 50 steps of 20 ms: the main looper clock is advanced and real time
		// is also allowed to pass, so any background reply could still post back before the
		// assertions.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		assertEquals(main.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
		// A banner with no adapter and an empty weather slot show that no response was applied.
		assertNull(((ViewPager) main.findViewById(R.id.vp_banner)).getAdapter());
		assertEquals("", text(main.getWindow().getDecorView(), R.id.weather_next_one_tv));
	}

	@Test
	public void telEntryListsThePublicNumbersAndDialsOne() {
		MainActivity main = main("13900000405");
		main.findViewById(R.id.tv_tel).performClick();
		TelListActivity tel = next(main, TelListActivity.class);
		ListView list = (ListView) tel.findViewById(R.id.ll_tel_list);
		String[] names = tel.getResources().getStringArray(R.array.name);
		String[] mobiles = tel.getResources().getStringArray(R.array.mobile);
		// The adapter has one row more than there are names; getView(1) gives the first name, so
		// position 0 is that extra row.
		assertEquals(names.length + 1, list.getAdapter().getCount());
		View first = list.getAdapter().getView(1, null, list);
		assertEquals(names[0], text(first, R.id.tv_name));
		assertEquals(mobiles[0], text(first, R.id.tv_tel));
		first.performClick();
		Intent dial = shadowOf(tel).getNextStartedActivity();
		// ACTION_DIAL opens the dialer with the number filled in and does not place the call.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + mobiles[0], dial.getDataString());
	}

	@Test
	public void serveEntryOpensAfterSales() {
		MainActivity main = main("13900000406");
		main.findViewById(R.id.tv_serve).performClick();
		RepairPhoneActivity repair = next(main, RepairPhoneActivity.class);
		// The after-sales screen is recognised by its header text.
		assertEquals("售后服务", text(repair.getWindow().getDecorView(), R.id.base_header_main_tv));
	}
}
