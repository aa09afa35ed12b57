/*
 * Each method is a single pass to a static Umeng call. Calls that need a Context use the activity
 * given at construction. The three lifecycle methods use the activity passed to them instead, and
 * the page-view calls take no context. onDestroy maps to onKillProcess, and each config read first
 * asks for the online config again.
 */
package com.DorvaZo.sdk.umeng;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

/**
 * Hands each call to Umeng's MobclickAgent, with the game activity as context.
 */
public class DorvaZoUmengImpl implements DorvaZoUmeng {

	/**
	 * Held for the object's life and used as the Context of the event, config and update calls.
	 */
	private Activity mActivity;

	public DorvaZoUmengImpl(Activity activity) {
		mActivity = activity;
	}

	@Override
	public void setDebugMode(boolean debug) {
		MobclickAgent.setDebugMode(debug);
	}

	@Override
	public void onResume(Activity activity) {
		MobclickAgent.onResume(activity);
	}

	@Override
	public void onPause(Activity activity) {
		MobclickAgent.onPause(activity);
	}

	@Override
	public void onDestroy(Activity activity) {
		MobclickAgent.onKillProcess(activity);
	}

	@Override
	public void UMstartWithAppkey(String appkey, int policy, String channel) {
		MobclickAgent.startWithAppkey(mActivity, appkey, policy, channel);
	}

	@Override
	public void UMsetLogSendInterval(int time) {
		MobclickAgent.setLogSendInterval(mActivity, time);
	}

	@Override
	public void UMbeginLogPageView(String name) {
		MobclickAgent.onPageStart(name);
	}

	@Override
	public void UMendLogPageView(String name) {
		MobclickAgent.onPageEnd(name);
	}

	@Override
	public void UMevent(String id) {
		MobclickAgent.onEvent(mActivity, id);
	}

	@Override
	public void UMeventlabel(String id, String label) {
		MobclickAgent.onEvent(mActivity, id, label);
	}

	@Override
	public void UMeventacc(String id, int count) {
		// The int goes to the onEvent overload that takes a count; it is not turned into a label.
		MobclickAgent.onEvent(mActivity, id, count);
	}

	@Override
	public void UMeventlabelacc(String id, String label, int count) {
		MobclickAgent.onEvent(mActivity, id, label, count);
	}

	@Override
	public void UMbeginEvent(String id) {
		MobclickAgent.onEventBegin(mActivity, id);
	}

	@Override
	public void UMendEvent(String id) {
		MobclickAgent.onEventEnd(mActivity, id);
	}

	@Override
	public void UMbeginEventlabel(String id, String label) {
		MobclickAgent.onEventBegin(mActivity, id, label);
	}

	@Override
	public void UMendEventlabel(String id, String label) {
		MobclickAgent.onEventEnd(mActivity, id, label);
	}

	@Override
	public void UMeventdurations(String id, int time) {
		MobclickAgent.onEventDuration(mActivity, id, time);
	}

	@Override
	public void UMeventlabeldurations(String id, String label, int time) {
		MobclickAgent.onEventDuration(mActivity, id, label, time);
	}

	@Override
	public String UMgetConfigParams(String key) {
		MobclickAgent.updateOnlineConfig(mActivity);
		return MobclickAgent.getConfigParams(mActivity, key);
	}

	@Override
	public void UMcheckUpdate() {
		UmengUpdateAgent.update(mActivity);
	}
}
