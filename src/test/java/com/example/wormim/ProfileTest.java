/*
 * Each test calls open first: it sets the user's record on the server, builds UserActivity and
 * fills the controller, profile and name fields that reload, row and save use afterwards. reload
 * clears the name and pauses and resumes the screen, so text appearing again proves a fresh answer
 * from the server. row taps a list row by position (0 sex, 1 nickname, 2 phone, 3 password, 4
 * points, 5 logout), and save taps an editor's header button and waits for either its finish or a
 * toast.
 */
package com.example.wormim;

import static com.example.wormim.AppTestSupport.await;
import static com.example.wormim.AppTestSupport.awaitToast;
import static com.example.wormim.AppTestSupport.next;
import static com.example.wormim.AppTestSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.wormim.activity.LoginActivity;
import com.example.wormim.activity.PersonActivity;
import com.example.wormim.activity.PersonForgetPwdActivity;
import com.example.wormim.activity.UpdatePersonNameActivity;
import com.example.wormim.activity.UpdatePersonPhoneActivity;
import com.example.wormim.activity.UpdatePersonSexActivity;
import com.example.wormim.activity.UpdateVipActivity;
import com.example.wormim.activity.UserActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import standin.State;

/** The profile (UserActivity) and its editors against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	/**
	 * Kept so that reload can pause and resume the same profile screen.
	 */
	private ActivityController<UserActivity> controller;
	private UserActivity profile;
	/**
	 * The nickname view; it turning non-empty is the sign that the server's data has arrived.
	 */
	private TextView name;

	@Before
	public void setUp() {
		AppTestSupport.startServer();
	}

	/** Opens the profile of a user and waits until it shows the server's data. */
	private State.User open(String mobile, String nickname, String slogan, String sex) {
		// The record is changed before the activity is built, so the first load already returns
		// these values.
		State.User user = AppTestSupport.loggedIn(mobile);
		user.nickname = nickname;
		user.slogan = slogan;
		user.sex = sex;
		controller = Robolectric.buildActivity(UserActivity.class).setup();
		profile = controller.get();
		name = (TextView) profile.findViewById(R.id.person_user_name_tv);
		await(() -> name.length() > 0);
		return user;
	}

	/** Back on the profile: it asks the server again. */
	private void reload() {
		// Without clearing it, the wait below would pass at once on the old text.
		name.setText("");
		controller.pause().resume();
		await(() -> name.length() > 0);
	}

	private void row(int position) {
		ListView list = (ListView) profile.findViewById(R.id.person_list_listview);
		// A fresh row view is made for the position and passed with the click, as a real tap on
		// that row would do.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
	}

	/** Taps the editor's header button and waits for the server's answer. */
	private void save(Activity editor) {
		// A toast left over from earlier would otherwise end the wait at once.
		ShadowToast.reset();
		editor.findViewById(R.id.base_header_right_tv).performClick();
		// The wait ends on the first of two outcomes: the editor finishing on success, or any
		// toast such as a refusal.
		await(() -> editor.isFinishing() || ShadowToast.getLatestToast() != null);
	}

	@Test
	public void profileShowsTheUsersData() {
		State.User user = open("13555550001", "小虫", "爱吃菜叶", "0");
		assertEquals("小虫", name.getText().toString());
		assertEquals("爱吃菜叶", text(profile, R.id.person_user_slogan_tv));
		assertEquals("个人中心", text(profile, R.id.base_header_main_tv));
		row(0);
		Activity sex = next(profile, UpdatePersonSexActivity.class);
		// Sex "0" makes the editor open with the woman option checked.
		assertTrue(((RadioButton) sex.findViewById(R.id.person_sex_woman_btn)).isChecked());
		row(2);
		Activity phone = next(profile, UpdatePersonPhoneActivity.class);
		assertEquals(user.mobile, text(phone, R.id.updatepersion_phone_et));
	}

	@Test
	public void aPickedAndCroppedPictureBecomesTheAvatar() throws Exception {
		State.User user = open("13555550002", "小虫", "", "");
		profile.findViewById(R.id.person_top_icon_iv).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.bt_sel_picture).performClick();
		ShadowActivity shadow = shadowOf(profile);
		ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/1");
		// The pick result is a media content URI; the screen answers it by starting a crop on that
		// same URI.
		shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(picked, crop.intent.getData());
		// the crop saves its picture in the gallery and hands back that entry
		ContentValues entry = new ContentValues();
		entry.put(MediaStore.Images.Media.DISPLAY_NAME, "crop.png");
		entry.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		// A real row in Robolectric's media store gives a content URI whose DATA column points to
		// a file path.
		Uri cropped = profile.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, entry);
		File file;
		try (Cursor c = profile.getContentResolver().query(cropped, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
			c.moveToFirst();
			file = new File(c.getString(0));
		}
		// The directories are created, because the file is written at the path the media store
		// gave.
		file.getParentFile().mkdirs();
		// A 32 × 32 red PNG, so the colour seen later proves which picture was displayed.
		Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().setData(cropped));
		awaitToast("头像修改成功");
		// The server stores exactly the bytes of the cropped file.
		assertArrayEquals(Files.readAllBytes(file.toPath()), State.file(user.pic));

		reload();
		ImageView avatar = (ImageView) profile.findViewById(R.id.person_user_icon_iv);
		// The avatar view switches to a CircleDrawable once the uploaded picture has loaded.
		await(() -> avatar.getDrawable() instanceof UserActivity.CircleDrawable);
		// the picture shown is the one uploaded, fetched from the URL the server names
		assertEquals(Color.RED, MemoryCacheUtils.findCachedBitmapsForImageUri(user.picUrl(),
				ImageLoader.getInstance().getMemoryCache()).get(0).getPixel(16, 16));
	}

	@Test
	public void personRowsOpenTheEditorsWhenTheProfileDidNotLoad() {
		AppTestSupport.loggedIn("13555550009");
		Context context = RuntimeEnvironment.getApplication();
		// Every network is marked disconnected before PersonActivity starts, so its profile
		// request never runs.
		for (NetworkInfo network : ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
			shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
		PersonActivity person = Robolectric.buildActivity(PersonActivity.class).setup().get();
		assertEquals(context.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
		ListView list = (ListView) person.findViewById(R.id.person_list_listview);
		Class<?>[] editors = { UpdatePersonSexActivity.class, UpdatePersonNameActivity.class, UpdatePersonPhoneActivity.class };
		// Rows 0 to 2 still open their editors with no profile data loaded.
		for (int position = 0; position < editors.length; position++) {
			list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
			assertEquals(editors[position].getName(),
					shadowOf(person).getNextStartedActivity().getComponent().getClassName());
		}
	}

	/** A picture picked while the screen was recreated (say, turned) reaches the new screen and goes to the crop. */
	private static void pickAcrossRecreation(ActivityController<? extends Activity> screen) {
		screen.get().findViewById(R.id.person_top_icon_iv).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.bt_sel_picture).performClick();
		Intent pick = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
		// recreate() replaces the activity, and the pick result goes to the new instance, which
		// still starts the crop.
		ShadowActivity shadow = shadowOf(screen.recreate().get());
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		assertEquals("com.android.camera.action.CROP", shadow.getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void aPictureArrivingAfterRecreationIsCropped() {
		open("13555550010", "小虫", "", "");
		pickAcrossRecreation(controller);
		// The same path is checked on PersonActivity as well.
		pickAcrossRecreation(Robolectric.buildActivity(PersonActivity.class).setup());
	}

	@Test
	public void nicknamePhoneAndSexAreSavedAndShown() {
		open("13555550003", "小虫", "", "");
		row(1);
		Activity editor = next(profile, UpdatePersonNameActivity.class);
		assertEquals("小虫", text(editor, R.id.updatepersion_name_et));
		((EditText) editor.findViewById(R.id.updatepersion_name_et)).setText("大虫");
		save(editor);
		// A valid nickname is saved and the editor finishes.
		assertTrue(editor.isFinishing());
		reload();
		assertEquals("大虫", name.getText().toString());

		row(2);
		editor = next(profile, UpdatePersonPhoneActivity.class);
		((EditText) editor.findViewById(R.id.updatepersion_phone_et)).setText("13555550103");
		save(editor);
		assertTrue(editor.isFinishing());
		row(0);
		editor = next(profile, UpdatePersonSexActivity.class);
		editor.findViewById(R.id.person_sex_man_btn).performClick();
		save(editor);
		assertTrue(editor.isFinishing());

		reload();
		row(2);
		// After a reload the phone editor shows the saved number, which proves the server took it.
		assertEquals("13555550103", text(next(profile, UpdatePersonPhoneActivity.class), R.id.updatepersion_phone_et));
		row(0);
		assertTrue(((RadioButton) next(profile, UpdatePersonSexActivity.class).findViewById(R.id.person_sex_man_btn)).isChecked());
	}

	@Test
	public void badValuesAreRefusedAndTheEditorStays() {
		State.User user = open("13555550004", "小虫", "", "");
		// A second user already holds this number, so binding it has to fail.
		State.addUser("13555550005", "secret2");
		row(1);
		Activity editor = next(profile, UpdatePersonNameActivity.class);
		((EditText) editor.findViewById(R.id.updatepersion_name_et)).setText(" ");
		save(editor);
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(editor.isFinishing());

		row(2);
		editor = next(profile, UpdatePersonPhoneActivity.class);
		EditText phone = (EditText) editor.findViewById(R.id.updatepersion_phone_et);
		phone.setText("");
		// An empty phone is refused at once without waiting for the server, so the toast is
		// checked right after the click.
		editor.findViewById(R.id.base_header_right_tv).performClick();
		assertEquals("手机号不能为空！", ShadowToast.getTextOfLatestToast());
		// A number that is too short, then one already bound to another user; each is refused with
		// its own message.
		String[][] refusals = { { "1355555", "请输入正确的手机号" }, { "13555550005", "该手机号已被绑定" } };
		for (String[] refusal : refusals) {
			phone.setText(refusal[0]);
			save(editor);
			assertEquals(refusal[1], ShadowToast.getTextOfLatestToast());
		}
		assertFalse(editor.isFinishing());

		// no sex was ever set, and none is chosen
		row(0);
		editor = next(profile, UpdatePersonSexActivity.class);
		save(editor);
		assertEquals("请选择性别", ShadowToast.getTextOfLatestToast());
		assertFalse(editor.isFinishing());
		// The user's record on the server is unchanged after all the refusals.
		assertEquals("小虫", user.nickname);
		assertEquals("13555550004", user.mobile);
	}

	@Test
	public void pointsRowOpensTheVipPage() {
		open("13555550006", "小虫", "", "");
		// Row 4 opens the points page.
		row(4);
		assertEquals("积分", text(next(profile, UpdateVipActivity.class), R.id.base_header_main_tv));
	}

	@Test
	public void passwordRowOpensTheForgotPasswordScreen() {
		open("13555550007", "小虫", "", "");
		// Row 3 opens the forgot-password screen.
		row(3);
		assertEquals(PersonForgetPwdActivity.class.getName(),
				shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void logoutGoesBackToLogin() {
		open("13555550008", "小虫", "", "");
		// Row 5 logs out: the profile finishes and the login screen opens.
		row(5);
		assertTrue(profile.isFinishing());
		assertTrue(next(profile, LoginActivity.class).findViewById(R.id.bt_login).isShown());
	}
}
