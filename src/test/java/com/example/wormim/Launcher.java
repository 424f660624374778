/*
 * run repeats a cycle: settle the main looper, print the screen, take the activity it started and
 * build that one with its own intent, so extras reach it. settle advances Robolectric's clock and
 * real time together, findPager finds the first visible ViewPager depth-first, and the print pair
 * walks the visible view tree. All output goes to standard out, and nothing is asserted.
 */
package com.example.wormim;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.example.wormim.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Starts the app as its host would: the launcher screen SplashActivity, then every screen it opens,
 * against the stand-in server. Prints what each screen shows. A guide pager is swiped to its end, as
 * a new user does; it stops at the first screen that waits for the user.
 * Run: mvn -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void run() throws Exception {
		// The server has to be up before SplashActivity is created.
		AppTestSupport.startServer();
		Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// At most ten screens are visited; a null screen ends the walk early.
		for (int step = 0; step < 10 && screen != null; step++) {
			settle(3000);
			print(screen);
			Intent next = shadowOf(screen).getNextStartedActivity();
			ViewPager pager = findPager(screen.getWindow().getDecorView());
			// A pager is swiped only when the screen has not already moved on by itself.
			if (next == null && pager != null) {
				// Walks from the page after the current one to the last page; a pager that is
				// already on its last page is not touched.
				for (int page = pager.getCurrentItem() + 1; page < pager.getAdapter().getCount(); page++) {
					// The fake drag reports a drag to the pager's listeners, and setCurrentItem
					// then moves to the page itself.
					pager.beginFakeDrag();
					pager.fakeDragBy(-100);
					pager.endFakeDrag();
					pager.setCurrentItem(page, false);
				}
				settle(3000);
				next = shadowOf(screen).getNextStartedActivity();
			}
			// The intent is passed to buildActivity so the next screen receives the extras it was
			// started with.
			screen = next == null ? null : Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
		}
	}

	private static void settle(long millis) throws InterruptedException {
		// Steps of 50 ms: settle(3000) makes 60 steps, and each one idles the looper and sleeps
		// for the same span.
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	private static ViewPager findPager(View view) {
		// An invisible pager is skipped, so a hidden guide is never swiped.
		if (view instanceof ViewPager && view.isShown()) {
			return (ViewPager) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ViewPager found = findPager(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void print(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView(), "   ");
	}

	private static void print(View view, String indent) {
		// A hidden view is skipped together with all of its children.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof EditText) {
			// Input fields print as [text] (hint), so empty fields still show what they ask for.
			System.out.println(indent + "[" + ((EditText) view).getText() + "] (" + ((EditText) view).getHint() + ")");
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		} else if (view instanceof ViewPager) {
			// The current item is printed counting from 1, so the first of three pages reads
			// "showing 1".
			System.out.println(indent + "(pages: " + ((ViewPager) view).getAdapter().getCount() + ", showing "
					+ (((ViewPager) view).getCurrentItem() + 1) + ")");
		}
		// A pager's children are not visited; only its page count and current page are printed.
		if (view instanceof ViewGroup && !(view instanceof ViewPager)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
