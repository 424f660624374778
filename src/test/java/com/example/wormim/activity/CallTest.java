/*
 * Tests the VoIP side of the app under Robolectric, against the server that
 * AppTestSupport.startServer starts. Each test first calls connect, which gives a logged-in user a
 * VoIP sub-account and an SDK connection. It then drives an outgoing call through MinuteActivity's
 * call button, or an incoming one through ECDevice.incomingCall. It clicks the call screen's
 * buttons and checks which layouts are visible and what state the AudioManager holds.
 * BaseApplication and SDKCoreHelper keep static state across tests, so setUp clears it before each
 * test.
 */
package com.example.wormim.activity;

import static com.example.wormim.AppTestSupport.await;
import static com.example.wormim.AppTestSupport.click;
import static com.example.wormim.AppTestSupport.loggedIn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.wormim.AppTestSupport;
import com.example.wormim.R;
import com.example.wormim.application.BaseApplication;
import com.example.wormim.engine.HttpConstant;
import com.example.wormim.model.FriendModel;
import com.example.wormim.model.VoipModel;
import com.example.wormim.model.VoipSubAccountModel;
import com.example.wormim.utils.HttpUtils;
import com.example.wormim.utils.SDKCoreHelper;
import com.speedtong.sdk.ECDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.State;

/** The VoIP account, outgoing and incoming calls; the SDK is its stand-in, the account service the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CallTest {

	@Before
	public void setUp() {
		AppTestSupport.startServer();
		// Cleared so that connect's await waits for this test's own account lookup instead of
		// passing on one left from an earlier test.
		BaseApplication.mVoipSubAccountModel = null;
		// Drops any SDK login left by an earlier test, so the SUCCESS check in connect reflects
		// this test's login.
		SDKCoreHelper.logout();
	}

	/** Logs the user in, opens the main screen until the VoIP account is known, and comes back to it: the SDK logs in. */
	private static VoipSubAccountModel connect(String mobile) {
		loggedIn(mobile);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// MainActivity fills the account asynchronously from the account service, so the test
		// polls until it is set.
		await(() -> BaseApplication.mVoipSubAccountModel != null);
		// The first resume ran before the account was known; pausing and resuming again lets the
		// screen log the SDK in with the account that is now set.
		main.pause().resume();
		assertEquals(SDKCoreHelper.Connect.SUCCESS, SDKCoreHelper.getConnectState());
		return BaseApplication.mVoipSubAccountModel;
	}

	/** The contact's VoIP account, as MinuteActivity's call button asks the account service for it. */
	private static String voipAccount(String mobile) {
		JSONObject param = new JSONObject();
		// Sends the same request body MinuteActivity builds: the app id and the contact's mobile
		// as friendlyName.
		param.put("appId", HttpConstant.APPId);
		param.put("friendlyName", mobile);
		VoipModel answer = JSONObject.parseObject(HttpUtils.postHttpJsonStrs(
				HttpConstant.subAccounts + HttpConstant.getSigParamStr(), param), VoipModel.class);
		// The test expects the service's status code "000000" here; any other code fails at this
		// point rather than with a later null.
		assertEquals("000000", answer.getStatusCode());
		// The subAccount field is itself a JSON string, so it is parsed a second time to reach the
		// account.
		return JSONObject.parseObject(answer.getSubAccount(), VoipSubAccountModel.class).getVoipAccount();
	}

	/** The call button of a friend's detail screen (MinuteActivity), and the call screen it opens. */
	private static WormCallOutActivity callOut(String mobile, String name) {
		FriendModel friend = new FriendModel();
		friend.setNick(name);
		friend.setMobile(mobile);
		friend.setPic("");
		// Type "9" plus the friend serialized under FriendModel's class name are the extras
		// MinuteActivity reads. An empty pic keeps it from needing an image.
		Intent intent = new Intent().putExtra("type", "9").putExtra(FriendModel.class.getName(), friend);
		MinuteActivity minute = Robolectric.buildActivity(MinuteActivity.class, intent).setup().get();
		click(minute, R.id.minute_phone_llyt);
		// Returns the activity that MinuteActivity started, built as a WormCallOutActivity, so its
		// intent and views can be checked.
		return AppTestSupport.next(minute, WormCallOutActivity.class);
	}

	/** The network rings this device; the screen its incoming-call intent starts. */
	private static WormCallInActivity ring(String caller, String callerMobile) {
		// The remote info array carries the caller's mobile. The incoming screen uses it to look
		// up a display name; see the nickname await in the answering test.
		ECDevice.incomingCall(caller, new String[] { "mobile=" + callerMobile });
		// The SDK starts the screen through the application context, so the intent is recorded on
		// the shadow application rather than on an activity.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WormCallInActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(caller, started.getStringExtra("com.ccp.phone.caller"));
		assertEquals(ECDevice.CallType.VOICE, started.getSerializableExtra("com.ccp.phone.calltype"));
		assertArrayEquals(new String[] { "mobile=" + callerMobile }, started.getStringArrayExtra("com.ccp.phone.remote"));
		// Built from the very intent that was started, so the screen sees the same caller, call
		// type and remote extras that were asserted above.
		return Robolectric.buildActivity(WormCallInActivity.class, started).setup().get();
	}

	private static boolean shown(Activity screen, int id) {
		// Both GONE and INVISIBLE count as not shown.
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static AudioManager audio() {
		// Robolectric's AudioManager keeps the speakerphone and microphone-mute flags, so the
		// tests can read back what the call screen set.
		return (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
	}

	@Test
	public void theVoipAccountIsCreatedOnceAndFoundAgain() {
		VoipSubAccountModel created = connect("13950000001");
		// Forces a second lookup for the same mobile, which must return the stored account and
		// password rather than make a new one.
		BaseApplication.mVoipSubAccountModel = null;
		Robolectric.buildActivity(MainActivity.class).setup();
		await(() -> BaseApplication.mVoipSubAccountModel != null);
		assertEquals(created.getVoipAccount(), BaseApplication.mVoipSubAccountModel.getVoipAccount());
		assertEquals(created.getVoipPwd(), BaseApplication.mVoipSubAccountModel.getVoipPwd());
	}

	@Test
	public void anOutgoingCallIsPlacedItsButtonsActAndHangingUpClosesIt() {
		connect("13950000011");
		String callee = voipAccount("13950000012");
		WormCallOutActivity call = callOut("13950000012", "Bob");
		// VoIPInput must carry the callee's account exactly as the account service returns it for
		// that mobile.
		assertEquals(callee, call.getIntent().getStringExtra("VoIPInput"));
		assertEquals("Bob", ((TextView) call.findViewById(R.id.worm_call_name_tv)).getText().toString());
		assertTrue(shown(call, R.id.worm_call_speek_llyt));
		click(call, R.id.worm_call_in_speek_iv);
		click(call, R.id.worm_call_out_no_speek_iv);
		assertTrue(audio().isSpeakerphoneOn());
		assertTrue(audio().isMicrophoneMute());
		click(call, R.id.worm_call_in_speek_iv);
		assertFalse(audio().isSpeakerphoneOn());
		// Hanging up swaps the talk layout for the finish layout at once. The screen finishes only
		// later, so that part is polled.
		click(call, R.id.worm_call_finish_speek_iv);
		assertTrue(shown(call, R.id.worm_call_finish_llyt));
		assertFalse(shown(call, R.id.worm_call_speek_llyt));
		await(call::isFinishing);
	}

	@Test
	public void aCallTheSdkReportsFailedClosesTheScreen() {
		connect("13950000021");
		// Uses the same extras the call button produces, but builds the screen directly so the SDK
		// can be logged out first.
		Intent intent = new Intent().putExtra("mode", "voip_talk")
				.putExtra("VoIPInput", voipAccount("13950000022")).putExtra("voip_name", "Carol");
		// Logged out after the account lookup, so the call is placed with no SDK connection. The
		// screen must close without showing the finish layout.
		SDKCoreHelper.logout();
		WormCallOutActivity call = Robolectric.buildActivity(WormCallOutActivity.class, intent).setup().get();
		await(call::isFinishing);
		assertFalse(shown(call, R.id.worm_call_finish_llyt));
	}

	@Test
	public void anIncomingCallRingsAndIsAnsweredThenHungUp() {
		connect("13950000031");
		// The nickname set here is what the incoming screen must show once it has looked the
		// caller up by mobile.
		State.addUser("13950000032", "secret2").nickname = "Dave";
		WormCallInActivity call = ring(voipAccount("13950000032"), "13950000032");
		TextView caller = (TextView) call.findViewById(R.id.worm_call_name_tv);
		// The name arrives from an asynchronous lookup, so the test polls instead of reading it
		// once.
		await(() -> "Dave".equals(caller.getText().toString()));
		assertTrue(shown(call, R.id.worm_call_agree_reject_llyt));
		assertFalse(shown(call, R.id.worm_call_speek_llyt));
		// Answering hides the accept/reject buttons and shows the in-call buttons.
		click(call, R.id.worm_call_agree_speek_iv);
		assertTrue(shown(call, R.id.worm_call_speek_llyt));
		assertFalse(shown(call, R.id.worm_call_agree_reject_llyt));
		// Mute is pressed before speaker here, the reverse of the outgoing test; both flags must
		// still end on.
		click(call, R.id.worm_call_out_no_speek_iv);
		click(call, R.id.worm_call_in_speek_iv);
		assertTrue(audio().isMicrophoneMute());
		assertTrue(audio().isSpeakerphoneOn());
		click(call, R.id.worm_call_finish_speek_iv);
		assertTrue(shown(call, R.id.worm_call_finish_llyt));
		await(call::isFinishing);
	}

	@Test
	public void rejectingOrBackingOutOfAnIncomingCallEndsIt() {
		connect("13950000041");
		String caller = voipAccount("13950000042");
		WormCallInActivity rejected = ring(caller, "13950000042");
		// Rejecting shows the finish layout before the screen closes.
		click(rejected, R.id.worm_call_reject_speek_iv);
		assertTrue(shown(rejected, R.id.worm_call_finish_llyt));
		await(rejected::isFinishing);
		// The same caller rings a second time, this time to check that the back key also ends the
		// call.
		WormCallInActivity backed = ring(caller, "13950000042");
		backed.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		await(backed::isFinishing);
		assertTrue(shown(backed, R.id.worm_call_finish_llyt));
	}

}
