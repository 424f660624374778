/*
 * Exercises the topics feed, topic detail, forwarding, writing and the user's own topic list
 * against the test server, which most tests fill through State and Topics before opening a screen.
 * The helpers encode real PNG bytes so that a picture's decoded width shows which file was loaded,
 * open the feed as the store's topics tab, and return a list row after scrolling it into view.
 * Where another user's view is needed, tests log in the author, add content, then log in a second
 * user. Clicks are followed by next or awaitToast, because the screens answer asynchronously.
 */
package com.example.wormim;

import static com.example.wormim.AppTestSupport.await;
import static com.example.wormim.AppTestSupport.awaitToast;
import static com.example.wormim.AppTestSupport.next;
import static com.example.wormim.AppTestSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.example.wormim.activity.ForWardActivity;
import com.example.wormim.activity.FunsDetailActivity;
import com.example.wormim.activity.ImagePagerActivity;
import com.example.wormim.activity.MyPaperActivity;
import com.example.wormim.activity.StoreActivity;
import com.example.wormim.activity.WritePaperActivity;
import com.example.wormim.engine.HttpConstant;
import com.example.wormim.model.WormImFriendModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.LocalDate;

import javax.imageio.ImageIO;

import standin.State;
import standin.Topics;

@RunWith(RobolectricTestRunner.class)
public class TopicsTest {

	/**
	 * Indexed by month value minus one, so March reads index 2.
	 */
	private static final String[] MONTHS = { "一月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月",
			"十月", "十一月", "十二月" };

	@Before
	public void setUp() {
		AppTestSupport.startServer();
	}

	/** A real PNG picture of that width, 30 pixels high. */
	private static byte[] png(int width) throws Exception {
		// The picture is blank; only its width tells it apart from the others.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, 30, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	/** A topic of the author's on the server with pictures of these widths. */
	private static Topics.Topic topic(State.User author, String title, int... widths) throws Exception {
		// File names are joined by commas with none in front, so widths 30 and 40 give two names
		// with one comma between them.
		StringBuilder pics = new StringBuilder();
		for (int width : widths) {
			pics.append(pics.length() == 0 ? "" : ",").append(State.storeFile(png(width), "p.png"));
		}
		return Topics.add(author, title, title + "的内容[f001]", pics.toString(), "");
	}

	/** The feed as the program opens it: the store with its topics tab tapped. */
	private static FragmentActivity feed() {
		// Each call builds a fresh store, so a feed opened after a change loads from the server
		// again.
		StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
		click(store, R.id.tv_funs);
		return store;
	}

	/** The list's row at that position, once it shows at least that many. */
	private static View row(Activity screen, int listId, final int position) {
		// ListView keeps children only for visible rows, so the child index is the position minus
		// the first visible one: position 5 with row 3 first visible is child 2.
		final ListView list = (ListView) screen.findViewById(listId);
		await(() -> list.getCount() > position);
		list.setSelection(position);
		await(() -> list.getFirstVisiblePosition() <= position && position <= list.getLastVisiblePosition());
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/**
	 * Searches within the given view, which lets a single feed row's own buttons be clicked.
	 */
	private static void click(View view, int id) {
		view.findViewById(id).performClick();
	}

	private static void click(Activity screen, int id) {
		AppTestSupport.click(screen, id);
	}

	@Test
	public void feedShowsTopicsAndPraisesOpensForwardsAndMyTopics() throws Exception {
		State.User author = AppTestSupport.loggedIn("13910000001");
		// A 20-pixel avatar can't be confused with the 30- and 40-pixel topic pictures when the
		// loaded bitmap is checked.
		author.pic = State.storeFile(png(20), "head.png");
		Topics.Topic topic = topic(author, "春天来了", 30, 40);
		AppTestSupport.loggedIn("13910000002");
		FragmentActivity host = feed();
		// The feed header shows the logged-in reader, not the author.
		assertEquals("13910000002", text(host, R.id.funs_name_tv));
		View row = row(host, R.id.listview, 0);
		assertEquals("春天来了", text(row, R.id.tv_title));
		assertEquals("春天来了的内容[f001]", text(row, R.id.tv_content));
		assertEquals("13910000001", text(row, R.id.tv_nickname));
		// The time shown is the one the server stored for the topic.
		assertEquals(topic.addTime, text(row, R.id.tv_time));
		assertEquals("转发0", text(row, R.id.tv_send));
		// Only a forward carries a reply text, so an original topic hides it.
		assertEquals(View.GONE, row.findViewById(R.id.tv_replay).getVisibility());
		assertEquals(2, ((AdapterView<?>) row.findViewById(R.id.gridview)).getCount());
		final ImageView avatar = (ImageView) row.findViewById(R.id.iv_avatar);
		// A bitmap 20 pixels wide shows that the author's avatar, and not a topic picture, was
		// loaded.
		await(() -> avatar.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 20);
		click(row, R.id.tv_zan);
		awaitToast("赞成功！");
		click(row, R.id.tv_select);
		FunsDetailActivity detail = next(host, FunsDetailActivity.class);
		assertEquals("春天来了", text(detail, R.id.tv_title));
		click(row, R.id.tv_send);
		next(host, ForWardActivity.class);
		// The header picture opens the reader's own topics.
		click(host, R.id.funs_head_iv);
		next(host, MyPaperActivity.class);
	}

	@Test
	public void detailPraisesAnotherUsersTopicAndDeletesOnesOwn() throws Exception {
		State.User author = AppTestSupport.loggedIn("13910000011");
		// Newest topics come first, so the other user's older topic sits at row 1 below mine.
		topic(author, "夏天的雨", 30);
		State.User me = AppTestSupport.loggedIn("13910000012");
		Topics.Topic mine = topic(me, "我的秋天", 30, 40, 50);
		FragmentActivity host = feed();
		click(row(host, R.id.listview, 1), R.id.tv_select);
		FunsDetailActivity detail = next(host, FunsDetailActivity.class);
		assertEquals("夏天的雨", text(detail, R.id.tv_title));
		// The delete button is hidden on another user's topic.
		assertEquals(View.GONE, detail.findViewById(R.id.tv_delete).getVisibility());
		click(detail, R.id.tv_zan);
		awaitToast("赞成功！");
		click(detail, R.id.tv_send);
		next(detail, ForWardActivity.class);

		ActivityController<MyPaperActivity> shown = Robolectric.buildActivity(MyPaperActivity.class).setup();
		MyPaperActivity myTopics = shown.get();
		row(myTopics, R.id.mypaper_listview, 0).performClick();
		detail = next(myTopics, FunsDetailActivity.class);
		assertEquals("我的秋天", text(detail, R.id.tv_title));
		assertEquals(3, ((AdapterView<?>) detail.findViewById(R.id.gridview)).getCount());
		// On one's own topic praise is hidden and delete is offered.
		assertEquals(View.GONE, detail.findViewById(R.id.tv_zan).getVisibility());
		click(detail, R.id.tv_delete);
		// Deleting closes the detail and removes the topic from the server.
		await(detail::isFinishing);
		assertNull(Topics.topic(mine.id));
		shown.pause().resume(); // back on my topics, which reloads them: my only one is gone
		final ListView list = (ListView) myTopics.findViewById(R.id.mypaper_listview);
		// ListView.getCount includes footers, so both counts at zero mean no rows and no loading
		// row.
		await(() -> list.getAdapter().getCount() == 0);
		assertEquals(0, list.getCount());
	}

	@Test
	public void aTopicThatTheServerSendsWithoutPicturesShowsNoGridAndOpens() throws Exception {
		State.User me = AppTestSupport.loggedIn("13910000071");
		Topics.add(me, "没有图", "只有字", null, ""); // no pics field in the server's answer
		FragmentActivity host = feed();
		View inFeed = row(host, R.id.listview, 0);
		// With no pics field in the answer, both the feed row and the detail hide the picture
		// grid.
		assertEquals(View.GONE, inFeed.findViewById(R.id.gridview).getVisibility());
		click(inFeed, R.id.tv_select);
		FunsDetailActivity detail = next(host, FunsDetailActivity.class);
		assertEquals(View.GONE, detail.findViewById(R.id.gridview).getVisibility());
		MyPaperActivity myTopics = Robolectric.buildActivity(MyPaperActivity.class).setup().get();
		row(myTopics, R.id.mypaper_listview, 0).performClick();
		detail = next(myTopics, FunsDetailActivity.class);
		// Deleting from the detail still works for a topic without pictures.
		click(detail, R.id.tv_delete);
		await(detail::isFinishing);
	}

	@Test
	public void forwardingWithACommentPutsTheTopicInTheFeedAgain() throws Exception {
		State.User author = AppTestSupport.loggedIn("13910000021");
		topic(author, "冬天的雪", 30);
		AppTestSupport.loggedIn("13910000022");
		FragmentActivity host = feed();
		// The reader forwards the author's topic from its feed row.
		click(row(host, R.id.listview, 0), R.id.tv_send);
		ForWardActivity forward = next(host, ForWardActivity.class);
		assertEquals("冬天的雪", text(forward, R.id.forward_title_tv));
		((EditText) forward.findViewById(R.id.forward_et)).setText("说得好");
		// The header's right-hand text sends the forward; the server's toast is awaited and then
		// the screen finishes.
		click(forward, R.id.base_header_right_tv);
		awaitToast("转发成功");
		assertTrue(forward.isFinishing());

		host = feed();
		// The forward appears as the newest topic under the forwarder's number with the comment
		// shown, and the original below it counts one forward.
		View mine = row(host, R.id.listview, 0);
		assertEquals("13910000022", text(mine, R.id.tv_nickname));
		assertEquals("冬天的雪", text(mine, R.id.tv_title));
		assertEquals("说得好", text(mine, R.id.tv_replay));
		assertEquals(View.VISIBLE, mine.findViewById(R.id.tv_replay).getVisibility());
		assertEquals("转发1", text(row(host, R.id.listview, 1), R.id.tv_send));
	}

	@Test
	public void writeRefusesAnEmptyTitleOrText() {
		AppTestSupport.loggedIn("13910000031");
		WritePaperActivity write = Robolectric.buildActivity(WritePaperActivity.class).setup().get();
		// These checks run locally, so each toast is already there right after the click and the
		// screen stays open.
		click(write, R.id.write_commit_bg);
		assertEquals("请输入标题！", ShadowToast.getTextOfLatestToast());
		((EditText) write.findViewById(R.id.write_title_et)).setText("标题");
		click(write, R.id.write_commit_bg);
		assertEquals("请输入内容！", ShadowToast.getTextOfLatestToast());
		assertFalse(write.isFinishing());
	}

	@Test
	public void writeSendsTitleTextAndAGalleryPicture() throws Exception {
		AppTestSupport.loggedIn("13910000041");
		MyPaperActivity myTopics = Robolectric.buildActivity(MyPaperActivity.class).setup().get();
		click(myTopics, R.id.mypaper_add_iv);
		WritePaperActivity write = next(myTopics, WritePaperActivity.class);
		click(write, R.id.write_capture_tv);
		// The capture button opens a popup menu; choosing a picture there starts an ACTION_PICK
		// request for a result.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.bt_sel_picture).performClick();
		Intent pick = shadowOf(write).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// a picture in the phone's gallery (MediaStore); the app reads its file through the Uri the gallery answers
		byte[] picture = png(60);
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "gallery.png");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		Uri uri = write.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		// The gallery row gives a file path in its DATA column; the PNG bytes are written there so
		// the app can read the picture through the Uri.
		try (Cursor stored = write.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
			stored.moveToFirst();
			File file = new File(stored.getString(0));
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), picture);
		}
		// Once the result is delivered the grid shows two entries and the menu is closed.
		shadowOf(write).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		assertEquals(2, ((AdapterView<?>) write.findViewById(R.id.write_gridview)).getCount());
		assertFalse(menu.isShowing());

		((EditText) write.findViewById(R.id.write_title_et)).setText("新文章");
		((EditText) write.findViewById(R.id.write_content_et)).setText("今天天气好[f002]");
		click(write, R.id.write_commit_bg);
		// Sending goes through the server, so its toast is awaited before the screen is expected
		// to finish.
		awaitToast("提交成功！");
		assertTrue(write.isFinishing());
		View row = row(Robolectric.buildActivity(MyPaperActivity.class).setup().get(), R.id.mypaper_listview, 0);
		assertEquals("新文章", text(row, R.id.mypaper_item_title_tv));
		assertEquals("今天天气好[f002]", text(row, R.id.mypaper_item_content_tv));
		View inFeed = row(feed(), R.id.listview, 0);
		assertEquals("新文章", text(inFeed, R.id.tv_title));
		assertEquals("13910000041", text(inFeed, R.id.tv_nickname));
		// the picture is kept and served where the app looks for it
		WormImFriendModel written = (WormImFriendModel) ((AdapterView<?>) row.getParent()).getItemAtPosition(0);
		// The bytes served at jsonImgUrl plus the stored path must equal the bytes that were
		// picked.
		try (InputStream served = new URL(HttpConstant.jsonImgUrl + written.getPics()).openStream()) {
			assertArrayEquals(picture, served.readAllBytes());
		}
	}

	/** Pulls the list up from its last row, as a finger does to load more. */
	private static void pullUp(Activity screen) {
		// Scrolls to the last row, then drags 200 pixels up, from y 300 to y 100, over 20 ms.
		ListView list = (ListView) screen.findViewById(R.id.mypaper_listview);
		list.setSelection(list.getCount() - 1);
		await(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		View layout = screen.findViewById(R.id.mypaper_referlayout);
		long now = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 300, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 100, 200, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	@Test
	public void myTopicsShowDayAndMonthAndComeAPageAtATimeAsTheFeedDoes() throws Exception {
		State.User me = AppTestSupport.loggedIn("13910000051");
		// Eleven topics without pictures: a page of ten, then the eleventh on the next page.
		for (int i = 1; i <= 11; i++) {
			topic(me, "第" + i + "篇");
		}
		MyPaperActivity myTopics = Robolectric.buildActivity(MyPaperActivity.class).setup().get();
		View row = row(myTopics, R.id.mypaper_listview, 0);
		LocalDate today = LocalDate.now();
		// Newest first, so the eleventh topic leads.
		assertEquals("第11篇", text(row, R.id.mypaper_item_title_tv));
		assertEquals(MONTHS[today.getMonthValue() - 1], text(row, R.id.mypaper_item_title_date_tv));
		// The day is shown with two digits, so the 5th reads "05".
		assertEquals(String.format("%02d", today.getDayOfMonth()), text(row, R.id.mypaper_item_date_tv));
		assertEquals(0, ((AdapterView<?>) row.findViewById(R.id.mypaper_item_gridview)).getCount()); // no pictures
		final ListView list = (ListView) myTopics.findViewById(R.id.mypaper_listview);
		assertEquals(10, list.getCount());
		pullUp(myTopics);
		await(() -> list.getCount() == 11);

		FragmentActivity host = feed();
		View inFeed = row(host, R.id.listview, 0);
		assertEquals("第11篇", text(inFeed, R.id.tv_title));
		assertEquals(View.GONE, inFeed.findViewById(R.id.gridview).getVisibility());
		// The feed also shows only its first ten topics.
		assertEquals(10, ((ListView) host.findViewById(R.id.listview)).getCount());
		click(inFeed, R.id.tv_select);
		assertEquals(View.GONE, next(host, FunsDetailActivity.class).findViewById(R.id.gridview).getVisibility());
	}

	@Test
	public void aPictureOpensTheViewerAtThatPicture() throws Exception {
		State.User author = AppTestSupport.loggedIn("13910000061");
		topic(author, "三张图", 30, 40, 50);
		FragmentActivity host = feed();
		AdapterView<?> grid = (AdapterView<?>) row(host, R.id.listview, 0).findViewById(R.id.gridview);
		// Clicking the second picture, at position 1 with id 1, makes the viewer open at index 1.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		ImagePagerActivity viewer = next(host, ImagePagerActivity.class);
		final ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		// The adapter answers the fragment it already built for page 1.
		Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, 1);
		final ImageView image = (ImageView) page.getView().findViewById(R.id.image);
		await(() -> image.getDrawable() instanceof BitmapDrawable);
		// A width of 40 is the second of the widths 30, 40 and 50, so the viewer loaded the
		// picture that was clicked.
		assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		assertEquals(View.GONE, page.getView().findViewById(R.id.loading).getVisibility());
	}
}
