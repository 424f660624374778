/*
 * Robolectric tests of the register, login, forgot password, change password and login success
 * screens, run against the server that AppTestSupport.startServer starts before each test. Typed
 * text and clicks go to real activity views, and the AppTestSupport helpers run the main looper
 * until a toast, a started activity or some condition appears. The SMS codes are read back from
 * standard output, which setUp copies into a buffer and tearDown restores. Each test uses its own
 * mobile numbers, because loggedIn fails when a number already has a user.
 */
package com.example.wormim;

import static com.example.wormim.AppTestSupport.await;
import static com.example.wormim.AppTestSupport.click;
import static com.example.wormim.AppTestSupport.awaitToast;
import static com.example.wormim.AppTestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import com.example.wormim.activity.LoginActivity;
import com.example.wormim.activity.LoginSuccesActivity;
import com.example.wormim.activity.MainActivity;
import com.example.wormim.activity.PersonForgetPwdActivity;
import com.example.wormim.activity.RegisterActivity;
import com.example.wormim.activity.UpdatePwdActivity;
import com.example.wormim.engine.Constant;
import com.example.wormim.utils.PreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.State;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/** The stand-in server's console, where the SMS codes it would text are printed. */
	private final ByteArrayOutputStream console = new ByteArrayOutputStream();
	/**
	 * The real System.out. It is kept so that output still reaches it and so that tearDown can put
	 * it back.
	 */
	private PrintStream out;

	@Before
	public void setUp() {
		AppTestSupport.startServer();
		out = System.out;
		// Each byte goes both to the real output and into console, so the log still shows while
		// sms searches it; autoflush is on.
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				out.write(b);
				console.write(b);
			}
		}, true));
	}

	@After
	public void tearDown() {
		System.setOut(out);
	}

	/**
	 * Waits until a code for the mobile has been printed, then scans every match and returns the
	 * last one, so a repeated request for the same number gives the newest code.
	 */
	private String sms(String mobile) {
		final Pattern sent = Pattern.compile("\\[sms\\] to " + mobile + ": code (\\d+)");
		await(() -> sent.matcher(console.toString()).find());
		Matcher m = sent.matcher(console.toString());
		String code = null;
		while (m.find()) {
			code = m.group(1);
		}
		return code;
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/**
	 * Builds a fresh LoginActivity on each call and submits it. The screen is returned so the
	 * caller can wait for a toast or the next screen.
	 */
	private LoginActivity login(String mobile, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_tel, mobile);
		type(login, R.id.et_pwd, password);
		click(login, R.id.bt_login);
		return login;
	}

	private RegisterActivity registerScreen() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.bt_register);
		return next(login, RegisterActivity.class);
	}

	@Test
	public void registerCreatesTheUserLogsInAndSavesTheSession() {
		RegisterActivity register = registerScreen();
		type(register, R.id.et_phone, "13900000001");
		click(register, R.id.bt_vcd);
		awaitToast("验证码已下发至您的手机,请注意查收");
		type(register, R.id.et_vcd, sms("13900000001"));
		type(register, R.id.et_pwd, "abc123");
		type(register, R.id.et_reset_pwd, "abc123");
		click(register, R.id.bt_register);
		next(register, MainActivity.class);
		Context context = RuntimeEnvironment.getApplication();
		State.User user = State.userByMobile("13900000001");
		// The saved session must match the server: the account number as a string, and a token the
		// server maps back to the same user. The guide flag, read with a default of true, must
		// have been set to false.
		assertEquals(String.valueOf(user.account), PreferencesUtils.getString(context, "account", ""));
		assertEquals(user, State.userByToken(PreferencesUtils.getString(context, "token", "")));
		assertFalse(PreferencesUtils.getBoolean(context, Constant.GUIDEFILE, "guide_flag", true));
	}

	@Test
	public void registerRefusesEmptyFieldsMismatchedPasswordsAWrongCodeAndATakenPhone() {
		RegisterActivity register = registerScreen();
		// The all-empty case is tried first, before any code is requested.
		click(register, R.id.bt_register);
		awaitToast("手机号,密码,验证码不能为空");
		type(register, R.id.et_phone, "13900000002");
		click(register, R.id.bt_vcd);
		awaitToast("验证码已下发至您的手机,请注意查收");
		String code = sms("13900000002");
		type(register, R.id.et_vcd, code);
		// the phone and code fields' watchers mark each field
		assertEquals(R.drawable.forget_pwd_suc_bg, shadowOf(register.findViewById(R.id.forget_name_suc_iv)
				.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.forget_pwd_err_bg, shadowOf(register.findViewById(R.id.forget_vcd_err_iv)
				.getBackground()).getCreatedFromResId());
		type(register, R.id.et_pwd, "abc123");
		type(register, R.id.et_reset_pwd, "abc124");
		click(register, R.id.bt_register);
		awaitToast("两次密码输入不一致");
		type(register, R.id.et_reset_pwd, "abc123");
		// Any six digits other than the sent code make a wrong code: 000001 if the code happens to
		// be 000000, otherwise 000000.
		type(register, R.id.et_vcd, code.equals("000000") ? "000001" : "000000");
		click(register, R.id.bt_register);
		awaitToast("验证码错误");
		// This number is made a user first, so registering it must be refused as already taken.
		AppTestSupport.loggedIn("13900000003");
		type(register, R.id.et_phone, "13900000003");
		type(register, R.id.et_vcd, code);
		click(register, R.id.bt_register);
		awaitToast("该手机号已注册");
		// None of the four refusals started a screen.
		assertNull(shadowOf(register).getNextStartedActivity());
	}

	@Test
	public void loginOpensMainAndAWrongPasswordStays() {
		AppTestSupport.loggedIn("13900000004");
		// loggedIn gives every user the password secret1, so wrong1 must be refused and the screen
		// must stay.
		LoginActivity wrong = login("13900000004", "wrong1");
		awaitToast("密码错误");
		assertNull(shadowOf(wrong).getNextStartedActivity());
		next(login("13900000004", "secret1"), MainActivity.class);
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("13900000004", PreferencesUtils.getString(context, "mobile", ""));
	}

	/** The code flow of the forgot and change password screens, which share their layout. */
	private void resetPassword(Activity screen, String mobile, String password) {
		type(screen, R.id.forget_name_phone_et, mobile);
		click(screen, R.id.forget_vcd_btn);
		String code = sms(mobile);
		// the screen answers one request at a time: let validate's answer arrive, as a user would
		long end = System.currentTimeMillis() + 500;
		// await keeps idling the main looper for the whole 500 ms, so the answer is handled in
		// that time rather than slept through.
		await(() -> System.currentTimeMillis() > end);
		type(screen, R.id.forget_pwd_phone_et, password);
		type(screen, R.id.forget_reset_pwd_phone_et, password);
		// a wrong code is marked and refused, and the screen stays for another try
		type(screen, R.id.forget_vcd_phone_et, code.equals("000000") ? "000001" : "000000");
		// Typing a wrong code must switch the code mark to the error image before saving is tried.
		assertEquals(R.drawable.forget_pwd_err_bg, codeMark(screen));
		click(screen, R.id.forget_pwd_save_btn);
		awaitToast("验证码错误");
		// A refused save leaves the screen open for another try.
		assertFalse(screen.isFinishing());
		type(screen, R.id.forget_vcd_phone_et, code);
		assertEquals(R.drawable.forget_pwd_suc_bg, codeMark(screen));
		click(screen, R.id.forget_pwd_save_btn);
		// With the right code the screen finishing is the sign that the save succeeded.
		await(screen::isFinishing);
	}

	/**
	 * Returns the drawable resource the code field's mark background was created from, read
	 * through Robolectric's shadow.
	 */
	private static int codeMark(Activity screen) {
		return shadowOf(screen.findViewById(R.id.forget_vcd_err_iv).getBackground()).getCreatedFromResId();
	}

	@Test
	public void forgotPasswordSetsANewOne() {
		AppTestSupport.loggedIn("13900000005");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.forget_pwd_tv);
		resetPassword(next(login, UpdatePwdActivity.class), "13900000005", "newpass1");
		// After the reset the old password must fail and only the new one may open MainActivity.
		login("13900000005", "secret1");
		awaitToast("密码错误");
		next(login("13900000005", "newpass1"), MainActivity.class);
	}

	@Test
	public void loginSuccessOpensMainOnceAndCloses() {
		// Runs once with the screen left alone and once with its close button clicked. In both
		// cases MainActivity must start exactly once and the screen must finish.
		for (boolean close : new boolean[] { false, true }) {
			LoginSuccesActivity screen = Robolectric.buildActivity(LoginSuccesActivity.class).setup().get();
			if (close) {
				click(screen, R.id.login_close_iv);
			}
			// Advances the looper clock by three seconds, so any delayed start has had its chance
			// to run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			assertEquals(MainActivity.class.getName(),
					shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
			// A second started intent would mean the close click and the delayed message both
			// opened MainActivity.
			assertNull(shadowOf(screen).getNextStartedActivity());
			assertTrue(screen.isFinishing());
		}
	}

	@Test
	public void changePasswordSetsANewOne() {
		AppTestSupport.loggedIn("13900000006");
		// The screen is opened directly, with the session that loggedIn set up.
		resetPassword(Robolectric.buildActivity(PersonForgetPwdActivity.class).setup().get(),
				"13900000006", "newpass2");
		awaitToast("密码修改成功");
		login("13900000006", "secret1");
		awaitToast("密码错误");
		next(login("13900000006", "newpass2"), MainActivity.class);
	}
}
