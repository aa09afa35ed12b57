/*
 * Stand-in for Umeng's analytics SDK, which no registry serves in the form the game calls: only
 * the members that the game calls, written from those calls. Each call reports what it records as
 * one line to android.util.Log under "MobclickAgent". There is no server to send to or fetch from.
 */
package com.umeng.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {
	static final String TAG = "MobclickAgent";
	/** The SDK's cache of the config parameters its server last sent. */
	public static final String CONFIG_PREFERENCES = "umeng_online_config";

	private static final Map<String, Long> begun = new HashMap<String, Long>();

	private static void report(String line) {
		Log.i(TAG, line);
	}

	public static void setDebugMode(boolean debug) {
		report("debug mode " + debug);
	}

	public static void startWithAppkey(Context context, String appkey, int policy, String channel) {
		report("start appkey=" + appkey + " policy=" + policy + " channel=" + channel);
	}

	public static void setLogSendInterval(Context context, int interval) {
		report("log send interval " + interval);
	}

	public static void onResume(Context context) {
		report("resume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		report("pause " + context.getClass().getSimpleName());
	}

	public static synchronized void onKillProcess(Context context) {
		report("process ends, " + begun.size() + " open events dropped");
		begun.clear();
	}

	public static void onPageStart(String page) {
		begin("page " + page);
	}

	public static void onPageEnd(String page) {
		end("page " + page);
	}

	public static void onEvent(Context context, String id) {
		report("event " + id);
	}

	public static void onEvent(Context context, String id, String label) {
		report("event " + id + " label=" + label);
	}

	public static void onEvent(Context context, String id, int count) {
		report("event " + id + " count=" + count);
	}

	public static void onEvent(Context context, String id, String label, int count) {
		report("event " + id + " label=" + label + " count=" + count);
	}

	public static void onEventBegin(Context context, String id) {
		begin("event " + id);
	}

	public static void onEventEnd(Context context, String id) {
		end("event " + id);
	}

	public static void onEventBegin(Context context, String id, String label) {
		begin("event " + id + " label=" + label);
	}

	public static void onEventEnd(Context context, String id, String label) {
		end("event " + id + " label=" + label);
	}

	public static void onEventDuration(Context context, String id, long duration) {
		report("event " + id + " duration=" + duration + "ms");
	}

	public static void onEventDuration(Context context, String id, String label, long duration) {
		report("event " + id + " label=" + label + " duration=" + duration + "ms");
	}

	// Synchronized: DorvaZoTools calls begin/end from the script thread, the SDK centre from the UI thread.
	private static synchronized void begin(String what) {
		begun.put(what, SystemClock.elapsedRealtime());
		report(what + " begin");
	}

	/**
	 * An end without its begin is reported and records nothing.
	 */
	private static synchronized void end(String what) {
		Long start = begun.remove(what);
		if (start == null) {
			report(what + " end without begin");
		} else {
			report(what + " duration=" + (SystemClock.elapsedRealtime() - start) + "ms");
		}
	}

	public static void updateOnlineConfig(Context context) {
		report("online config: no server to fetch from, cached parameters kept");
	}

	/**
	 * The cached value of the key, "" where it is absent.
	 */
	public static String getConfigParams(Context context, String key) {
		SharedPreferences preferences = context.getSharedPreferences(CONFIG_PREFERENCES, Context.MODE_PRIVATE);
		String value = preferences.getString(key, "");
		report("config " + key + "=" + value);
		return value;
	}
}
