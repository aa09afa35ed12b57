/*
 * Analytics and update calls behind one interface, so callers hold this type and not the Umeng
 * SDK. DorvaZoUmengImpl passes each call on to MobclickAgent or UmengUpdateAgent.
 */
package com.DorvaZo.sdk.umeng;

import android.app.Activity;

/**
 * Umeng analytics as the SDK center calls it.
 */
public interface DorvaZoUmeng {

	void setDebugMode(boolean debug);

	void onResume(Activity activity);

	void onPause(Activity activity);

	void onDestroy(Activity activity);

	void UMstartWithAppkey(String appkey, int policy, String channel);

	void UMsetLogSendInterval(int time);

	void UMbeginLogPageView(String name);

	void UMendLogPageView(String name);

	void UMevent(String id);

	void UMeventlabel(String id, String label);

	void UMeventacc(String id, int count);

	void UMeventlabelacc(String id, String label, int count);

	void UMbeginEvent(String id);

	void UMendEvent(String id);

	void UMbeginEventlabel(String id, String label);

	void UMendEventlabel(String id, String label);

	void UMeventdurations(String id, int time);

	void UMeventlabeldurations(String id, String label, int time);

	/**
	 * Returns the configuration string kept under key; the implementation asks for the online
	 * config before reading it.
	 */
	String UMgetConfigParams(String key);

	void UMcheckUpdate();
}
