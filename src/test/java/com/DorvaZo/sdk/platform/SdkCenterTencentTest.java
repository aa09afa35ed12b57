/*
 * Drives the Tencent-backed SDK centre the way the engine's script does: each call pushes typed
 * parameters, seals the batch, then invokes a public no-argument method by name. Answers the
 * centre posts to the engine are caught by a recording GL view as "object,event,message" strings,
 * so tests can match event codes per script key. Login, failed login, logout, pay, exit and
 * pause/resume are checked against that log, the login record in WGPlatform, the paid flag in
 * UnipayPlugAPI and Robolectric's toast, dialog and log shadows. Teardown resets the shared static
 * state so each test starts logged out and unpaid.
 */
package com.DorvaZo.sdk.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.DorvaZo.sdk.DorvaZoGLView;
import com.DorvaZo.sdk.DorvaZoGlobal;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.TokenRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.api.WGPlatformObserver;
import com.tencent.tmgp.hsxy.GameTestSupport;
import com.tencent.tmgp.hsxy.GameTestSupport.RecordingGLView;
import com.tencent.tmgp.hsxy.MainActivity;
import com.tencent.unipay.plugsdk.UnipayPlugAPI;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Drives the SDK centre as the engine's script does, on the game with its TencentImpl. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameTestSupport.LARGE_SCREEN)
public class SdkCenterTencentTest {
	private MainActivity activity;
	private DorvaZoSDKCenter center;
	private DorvaZoGLView gameView;
	private RecordingGLView engine;

	@Before
	public void startGame() throws Exception {
		activity = GameTestSupport.startGame();
		// The centre is a private field of the activity, so it is read by reflection; a rename of
		// that field breaks every test here.
		center = ReflectionHelpers.getField(activity, "sdkCenter");
		// The game's own view is saved before recordEngine swaps the global, so restore can put it
		// back.
		gameView = DorvaZoGlobal.ms_c_GLView;
		engine = GameTestSupport.recordEngine();
	}

	@After
	public void restore() {
		DorvaZoGlobal.ms_c_GLView = gameView;
		// The paid flag and the platform login are static and outlive a test, so both are reset
		// here.
		UnipayPlugAPI.setPaidForTest(false);
		WGPlatform.WGLogout();
	}

	/** Pushes the parameters, seals them and calls the method by name, as the script does. */
	private String call(String method, Object... params) throws Exception {
		for (Object p : params) {
			if (p instanceof Integer) {
				center.setIntParam((Integer) p);
			} else {
				center.setStringParam((String) p);
			}
		}
		center.endAddParams();
		String result = (String) DorvaZoSDKCenter.class.getMethod(method).invoke(center);
		GameTestSupport.idle(Duration.ofMillis(100));
		return result;
	}

	@Test
	public void loginAnswersTheScriptAndLaterCallsReadThatLogin() throws Exception {
		call("OtherPlatformLogin", 101);
		// The message ends in "null" because a null message string is concatenated into the
		// recorded line.
		assertEquals(Arrays.asList("101,9000,null"), engine.messages);

		LoginRet login = new LoginRet();
		// A nonzero return means a login record was filled; after logout the same call returns 0.
		assertTrue(WGPlatform.WGGetLoginRecord(login) != 0);
		String uid = call("OtherPlatformGetUID", 102);
		assertEquals(login.open_id, uid);
		assertEquals("", center.OtherPlatformGetUID()); // the bean took its batch out
		JSONObject user = new JSONObject(call("OtherPlatformGetUserName", 103));
		assertEquals(uid, user.getString("openid"));
		assertEquals(login.pf, user.getString("pf"));
		String session = call("OtherPlatformSessionID", 104);
		// Only tokens of type 1 are compared. If the record holds none, this loop asserts nothing.
		for (TokenRet token : login.token) {
			if (token.type == 1) {
				assertEquals(token.value, session);
			}
		}
		assertEquals(session, user.getString("openkey"));

		call("OtherPlatformLogout", 105);
		assertEquals("105,9003,null", engine.messages.get(1));
		assertEquals(0, WGPlatform.WGGetLoginRecord(new LoginRet()));
	}

	@Test
	public void failedLoginsAnswerTheScriptWithFailure() throws Exception {
		call("OtherPlatformLogin", 501);
		// The platform's static observer is fetched so login results can be fed in directly, as
		// the platform would send them.
		WGPlatformObserver platform = ReflectionHelpers.getStaticField(WGPlatform.class, "observer");
		LoginRet failed = new LoginRet();
		failed.flag = -2; // the kept login is no longer valid
		platform.OnLoginNotify(failed);
		failed.flag = 3005; // a failure this code does not list
		platform.OnLoginNotify(failed);
		// Both failures reach the script under key 501, the key of the earlier login call, with
		// the same failure event whatever the flag.
		assertEquals(Arrays.asList("501,9000,null", "501,9002,null", "501,9002,null"), engine.messages);
	}

	@Test
	public void logoutForgetsTheIdentityUntilTheNextLogin() throws Exception {
		call("OtherPlatformLogin", 401);
		call("OtherPlatformLogout", 402);
		assertEquals("", call("OtherPlatformGetUID", 403));
		assertEquals("", call("OtherPlatformSessionID", 404));

		call("OtherPlatformLogin", 405);
		assertFalse(call("OtherPlatformGetUID", 406).isEmpty());
	}

	@Test
	public void payAnswersUnpaidOrPaidWithTheSessionAndZone() throws Exception {
		// Before any login the pay service asks for one; there is no login bean to answer.
		call("OtherPlatformPay", 200, "zone0", 60);
		assertTrue(engine.messages.isEmpty());

		call("OtherPlatformLogin", 201);
		String uid = call("OtherPlatformGetUID", 201);
		call("OtherPlatformPay", 202, "zone1", 60);
		assertEquals(Arrays.asList("201,9000,null", "202,9010,null"), engine.messages);

		UnipayPlugAPI.setPaidForTest(true);
		call("OtherPlatformPay", 203, "zone7", 60);
		// Only the paid answer, event 9007, is picked out, because earlier calls have already
		// filled the log.
		List<String> paid = engine.withEvent(9007);
		assertEquals(1, paid.size());
		// The limit of 3 keeps the commas inside the JSON in parts[2]. For example,
		// "203,9007,{...}" splits into "203", "9007" and the whole object.
		String[] parts = paid.get(0).split(",", 3);
		assertEquals("203", parts[0]);
		JSONObject json = new JSONObject(parts[2]);
		assertEquals("zone7", json.getString("zoneid"));
		assertEquals(uid, json.getString("openid"));
		// These two fields are fixed strings, not the session value read at login.
		assertEquals("openid", json.getString("session_id"));
		assertEquals("kp_actoken", json.getString("session_type"));
	}

	@Test
	public void badBatchesPostNothingAndUnknownMethodsShowAToast() throws Exception {
		// A string where an int is expected, and "many" as the amount, make each batch fail to
		// match, so nothing is posted.
		call("OtherPlatformLogin", "not a number");
		call("OtherPlatformPay", 301, "zone", "many");
		assertTrue(engine.messages.isEmpty());

		call("OtherPlatformLogin", 302);
		String serial = call("getOrderSerial", 303);
		// The serial must be exactly 32 lowercase hex characters; the message prints it if the
		// match fails.
		assertTrue(serial, serial.matches("[0-9a-f]{32}"));
		// The batch is gone, so a call on the same key gets nothing from the login.
		assertEquals("", center.OtherPlatformGetUID());
		assertEquals(Arrays.asList("302,9000,null"), engine.messages);
		// An empty map shows that no sealed batch is left behind after the calls above.
		assertTrue(((Map<?, ?>) ReflectionHelpers.getField(center, "methodParamsMap")).isEmpty());

		// An unknown name is reported by a toast reading "no method:" followed by the name.
		center.noSuchMethod("FlyToTheMoon");
		GameTestSupport.idle(Duration.ofMillis(100));
		assertEquals("no method:FlyToTheMoon", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backOpensThePlatformExitDialogWhoseConfirmFinishes() {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		GameTestSupport.idle(Duration.ofMillis(100));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("您确定退出"));
		// Back only opens the dialog; the activity keeps running until the positive button is
		// clicked.
		assertFalse(activity.isFinishing());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		GameTestSupport.idle(Duration.ofMillis(300));
		assertFalse(dialog.isShowing());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void activityPauseAndResumeReachThePlatform() {
		// The activity's private Instrumentation is used so that onPause and onResume run through
		// the normal lifecycle path without a controller.
		Instrumentation instrumentation = ReflectionHelpers.getField(activity, "mInstrumentation");
		// Clearing the log first means only lines from these two calls are counted.
		ShadowLog.clear();
		instrumentation.callActivityOnPause(activity);
		assertEquals(Arrays.asList("onPause"), platformLog());
		instrumentation.callActivityOnResume(activity);
		assertEquals(Arrays.asList("onPause", "onResume"), platformLog());
	}

	/**
	 * Collects the messages logged under the WGPlatform tag, in order.
	 */
	private static List<String> platformLog() {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WGPlatform")) {
			messages.add(item.msg);
		}
		return messages;
	}
}
