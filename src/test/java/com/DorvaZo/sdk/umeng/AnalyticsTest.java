/*
 * Checks that the scripts' UMeng and DataEye calls, sent through the SDK centre of a started game,
 * reach those SDKs: log lines and cached config values show what arrived. Parameters are pushed in
 * typed batches and sealed before each call, as the script does. Calls the script makes from its
 * own thread run on a daemon thread while the test idles the main looper, so a call that waits for
 * UI-thread work can finish. A batch that does not match the call shows a "params not matched:"
 * toast and reaches nothing.
 */
package com.DorvaZo.sdk.umeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.DorvaZo.sdk.platform.DorvaZoSDKCenter;
import com.EvveTor.sdk.baseactivity.DorvaZoBaseGameActivity;
import com.tencent.tmgp.hsxy.GameTestSupport;
import com.dataeye.DCAgent;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The scripts' UM and DataEye calls, through the SDK centre of the started game. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameTestSupport.LARGE_SCREEN)
public class AnalyticsTest {

	private DorvaZoBaseGameActivity game;
	private DorvaZoSDKCenter center;

	@Before
	public void startGame() throws Exception {
		game = GameTestSupport.startGame();
		center = ReflectionHelpers.getField(game, "sdkCenter");
	}

	/** Adds the strings (Integer/Double as int/double params) and seals the batch. */
	private void params(Object... values) {
		for (Object v : values) {
			if (v instanceof Integer) {
				center.setIntParam((Integer) v);
			} else if (v instanceof Double) {
				center.setDoubleParam((Double) v);
			} else {
				center.setStringParam((String) v);
			}
		}
		center.endAddParams();
	}

	private static List<String> logs(String tag) {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			lines.add(item.msg);
		}
		return lines;
	}

	@Test
	public void eventChargeAndTimedEventReachTheirSdks() {
		params("levelup", "boss");
		center.UMeventlabel();
		params("order1", "gem", 6.5, "CNY", "alipay");
		center.DataEyeonCharge();
		params("fight");
		center.UMbeginEvent();
		// The duration logs as exactly 1500ms because the timed event reads the clock that idling
		// advances, not wall time.
		GameTestSupport.idle(Duration.ofMillis(1500));
		params("fight");
		center.UMendEvent();
		GameTestSupport.idle(Duration.ofMillis(10));

		List<String> umeng = logs("MobclickAgent");
		assertTrue(umeng.toString(), umeng.contains("event levelup label=boss"));
		assertTrue(umeng.toString(), umeng.contains("event fight duration=1500ms"));
		assertTrue(logs("DCAgent").contains("charge order=order1 item=gem price=6.5 CNY pay=alipay"));
	}

	@Test
	public void unparsableCountShowsToastAndReachesNothing() {
		// The count is taken first because logs from starting the game may already be there.
		int before = logs("MobclickAgent").size();
		// A count pushed as a double ("5.0") is not an int.
		params("open", 5.0);
		center.UMeventacc();
		GameTestSupport.idle(Duration.ofMillis(10));

		// The toast lists the batch as pushed, so the double shows as "5.0".
		assertEquals("params not matched:[open, 5.0]", ShadowToast.getTextOfLatestToast());
		assertEquals(before, logs("MobclickAgent").size());
	}

	@Test
	public void configParamsComeFromTheCache() {
		// The value is written straight into the preferences cache that UMgetConfigParams reads; a
		// missing key answers "".
		game.getSharedPreferences(MobclickAgent.CONFIG_PREFERENCES, Context.MODE_PRIVATE).edit()
				.putString("shop_open", "1").commit();

		params("shop_open");
		assertEquals("1", center.UMgetConfigParams());
		params("no_such_key");
		assertEquals("", center.UMgetConfigParams());
	}

	@Test
	public void dataEyeConfigParamIsTheCallsAnswer() {
		game.getSharedPreferences(DCAgent.CONFIG_PREFERENCES, Context.MODE_PRIVATE).edit()
				.putString("notice", "double xp weekend").commit();

		// With key and default both given, the cached value is returned; with the key alone the
		// answer is "".
		params("notice", "none");
		assertEquals("double xp weekend", center.DataEyegetConfigParams());
		params("notice");
		assertEquals("", center.DataEyegetConfigParams());
	}

	/** Runs the call on a thread of its own, as the script does; null if it has not returned in 10 s. */
	private <T> T fromScriptThread(final Callable<T> call) {
		// The result goes in a list so the lambda can hand it back. An empty list, from a call
		// that threw or did not finish in 10 seconds, gives null.
		final List<T> result = new ArrayList<T>();
		final Thread script = new Thread(() -> {
			try {
				result.add(call.call());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		script.setDaemon(true); // a hung wait must not keep the JVM alive
		script.start();
		GameTestSupport.idleUntil(() -> !script.isAlive());
		// A short extra idle runs UI work, such as a toast, posted just before the thread ended.
		GameTestSupport.idle(Duration.ofMillis(10));
		return result.isEmpty() ? null : result.get(0);
	}

	@Test
	public void badStartBatchReleasesTheScriptThread() {
		// Two strings where the call expects an appkey, an int and a channel: the call must still
		// return "" rather than leave the script thread waiting.
		params("5390a1b2", "tencent");
		assertEquals("", fromScriptThread(() -> center.UMstartWithAppkey()));
	}

	@Test
	public void mismatchToastIsShownForTheScriptThread() {
		params();
		assertEquals("", fromScriptThread(() -> center.UMgetConfigParams()));
		assertEquals("params not matched:[]", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void startWithAppkeyWaitsForTheUiThread() {
		params("appkey1", 1, "channel9");
		// The logs are read right after the call returns, so seeing the start line proves the
		// UI-thread work was done before the script thread was released.
		List<String> seenOnReturn = fromScriptThread(() -> {
			center.UMstartWithAppkey();
			return logs("MobclickAgent");
		});
		assertTrue("UMstartWithAppkey did not return", seenOnReturn != null);
		assertTrue(seenOnReturn.toString(),
				seenOnReturn.contains("start appkey=appkey1 policy=1 channel=channel9"));
	}
}
