package com.DorvaZo.sdk.umeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.DorvaZo.sdk.platform.DorvaZoSDKCenter;
import com.EvveTor.sdk.baseactivity.DorvaZoBaseGameActivity;
import com.tencent.tmgp.hsxy.GameTestSupport;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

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
		int before = logs("MobclickAgent").size();
		// A count pushed as a double ("5.0") is not an int.
		params("open", 5.0);
		center.UMeventacc();
		GameTestSupport.idle(Duration.ofMillis(10));

		assertEquals("params not matched:[open, 5.0]", ShadowToast.getTextOfLatestToast());
		assertEquals(before, logs("MobclickAgent").size());
	}

	@Test
	public void configParamsComeFromTheCache() {
		game.getSharedPreferences(MobclickAgent.CONFIG_PREFERENCES, Context.MODE_PRIVATE).edit()
				.putString("shop_open", "1").commit();

		params("shop_open");
		assertEquals("1", center.UMgetConfigParams());
		params("no_such_key");
		assertEquals("", center.UMgetConfigParams());
	}

	@Test
	public void startWithAppkeyWaitsForTheUiThread() throws Exception {
		params("appkey1", 1, "channel9");
		final List<String> seenOnReturn = new ArrayList<String>();
		final Thread script = new Thread(new Runnable() {
			@Override
			public void run() {
				center.UMstartWithAppkey();
				seenOnReturn.addAll(logs("MobclickAgent"));
			}
		});
		script.setDaemon(true); // a hung wait must not keep the JVM alive
		script.start();
		boolean returned = GameTestSupport.idleUntil(new GameTestSupport.Condition() {
			@Override
			public boolean holds() {
				return !script.isAlive();
			}
		});
		assertTrue("UMstartWithAppkey did not return", returned);
		script.join();
		assertTrue(seenOnReturn.toString(),
				seenOnReturn.contains("start appkey=appkey1 policy=1 channel=channel9"));
	}
}
