/*
 * Stand-in for the DataEye analytics SDK, which no registry serves: only the members that the
 * game calls, written from those calls. Each call reports what it records as one line to
 * android.util.Log under "DCAgent". There is no server to send to or fetch from.
 */
package com.dataeye;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class DCAgent {
	static final String TAG = "DCAgent";
	/** The SDK's cache of the config parameters its server last sent. */
	public static final String CONFIG_PREFERENCES = "dataeye_config";

	private static Context context;
	private static final Map<String, Long> begun = new HashMap<String, Long>();

	private static void report(String line) {
		Log.i(TAG, line);
	}

	public static void initConfig(Context appContext, String appId, String channel) {
		context = appContext.getApplicationContext();
		report("start appId=" + appId + " channel=" + channel);
	}

	public static void onResume(Activity activity) {
		context = activity.getApplicationContext();
		report("resume " + activity.getClass().getSimpleName());
	}

	public static void onPause(Activity activity) {
		report("pause " + activity.getClass().getSimpleName());
	}

	public static void login(String accountId) {
		report("login account=" + accountId);
	}

	public static void logout() {
		report("logout");
	}

	public static void setAccountType(int type) {
		report("account type=" + type);
	}

	public static void setLevel(int level) {
		report("level=" + level);
	}

	public static void setGender(int gender) {
		report("gender=" + gender);
	}

	public static void setAge(int age) {
		report("age=" + age);
	}

	public static void setGameServer(String server) {
		report("game server=" + server);
	}

	public static void onCharge(String orderId, String iapId, float price, String currencyType, String payType) {
		report("charge order=" + orderId + " item=" + iapId + " price=" + price + " " + currencyType + " pay=" + payType);
	}

	public static void onChargeSuccess(String orderId) {
		report("charge success order=" + orderId);
	}

	public static void onChargeOnlySuccess(float price, String currencyType, String payType) {
		report("charge success price=" + price + " " + currencyType + " pay=" + payType);
	}

	public static void onEventCount(String eventId, int count) {
		report("event " + eventId + " count=" + count);
	}

	public static void onEvent(String eventId) {
		report("event " + eventId);
	}

	public static void onEvent(String eventId, String label) {
		report("event " + eventId + " label=" + label);
	}

	public static void onEventDuration(String eventId, long duration) {
		report("event " + eventId + " duration=" + duration + "ms");
	}

	public static void onEventDuration(String eventId, String label, long duration) {
		report("event " + eventId + " label=" + label + " duration=" + duration + "ms");
	}

	public static void onEventBegin(String eventId) {
		begun.put(eventId, SystemClock.elapsedRealtime());
		report("event " + eventId + " begin");
	}

	/**
	 * An end without its begin is reported and records nothing.
	 */
	public static void onEventEnd(String eventId) {
		Long start = begun.remove(eventId);
		if (start == null) {
			report("event " + eventId + " end without begin");
		} else {
			report("event " + eventId + " duration=" + (SystemClock.elapsedRealtime() - start) + "ms");
		}
	}

	public static void setCoinNum(int coinNum) {
		report("coins=" + coinNum);
	}

	public static void lostCoin(String reason, int lost, int remain) {
		report("coins lost=" + lost + " remain=" + remain + " reason=" + reason);
	}

	public static void gainCoin(String reason, int gain, int remain) {
		report("coins gained=" + gain + " remain=" + remain + " reason=" + reason);
	}

	public static void onMonitor(String record, int custom, int time) {
		report("monitor " + record + " custom=" + custom + " time=" + time);
	}

	/**
	 * The cached value of the key, the given default where it is absent.
	 */
	public static String getConfigParams(String key, String defValue) {
		SharedPreferences preferences = context.getSharedPreferences(CONFIG_PREFERENCES, Context.MODE_PRIVATE);
		String value = preferences.getString(key, defValue);
		report("config " + key + "=" + value);
		return value;
	}

	public static void cardsPlay(String sceneId, String playId, int stake, int gain, int otherId) {
		report("cards play scene=" + sceneId + " play=" + playId + " stake=" + stake + " gain=" + gain + " other=" + otherId);
	}

	public static void cardsLostCoin(String type, String reason, int lost, int remain) {
		report("cards coins lost=" + lost + " remain=" + remain + " type=" + type + " reason=" + reason);
	}

	public static void cardsGainCoin(String type, String reason, int gain, int remain) {
		report("cards coins gained=" + gain + " remain=" + remain + " type=" + type + " reason=" + reason);
	}
}
