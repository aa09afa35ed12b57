/*
 * Declares the entry points that the engine's scripts reach by method name. These cover platform
 * login, pay and account queries, posting server and role info, activity lifecycle hooks, the UM
 * analytics calls, and banner and ad display. Each script call returns a String, and all but one
 * take no arguments, so their inputs come from elsewhere, such as the parameter map the beans
 * read.
 */
package com.DorvaZo.sdk.platform;

import android.app.Activity;
import android.content.Intent;

/**
 * What the engine's scripts call on the SDK center, by method name.
 */
public interface DorvaZoPlatform {

	String OtherPlatformGetVersion();

	String getPlatformFlag();

	String OtherPlatformLogin();

	String OtherPlatformLogout();

	String OtherPlatformGetUID();

	String OtherPlatformGetUserName();

	String OtherPlatformSessionID();

	String OtherPlatformPay();

	String exitApp();

	String OtherPlatformPersonalCenter();

	String OtherPlatformPostSrever();

	String OtherPlatformPostCreateRole();

	String OtherPlatformPostLoginRole();

	String OtherPlatformPostEnterApp();

	String OtherPlatformFeedBack();

	String OtherPlatformBBS();

	String OtherPlatformExpandNative();

	String DorvaZoExpandNative();

	/**
	 * The lifecycle hooks take the game activity and return nothing.
	 */
	void onGameActivityRestart(Activity activity);

	void onGameActivityStart(Activity activity);

	void onGameActivityResume(Activity activity);

	void onGameActivityPause(Activity activity);

	void onGameActivityStop(Activity activity);

	void onGameActivityDestroy(Activity activity);

	void onGameActivityResult(int requestCode, int resultCode, Intent data);

	/**
	 * Takes the name of a call that matched none of the methods here.
	 */
	void noSuchMethod(String methodName);

	String UMstartWithAppkey();

	String UMsetLogSendInterval();

	String UMlogPageView();

	String UMbeginLogPageView();

	String UMendLogPageView();

	String UMevent();

	String UMeventlabel();

	String UMeventacc();

	String UMeventlabelacc();

	String UMbeginEvent();

	String UMendEvent();

	String UMbeginEventlabel();

	String UMendEventlabel();

	String UMeventdurations();

	String UMeventlabeldurations();

	String UMgetConfigParams();

	String UMcheckUpdate();

	String DorvaZoShowLibertyBanner();

	String DorvaZoHighLibertyBanner();

	/**
	 * The only script call that takes an argument, a JSON string.
	 */
	String DorvaZoShowLibertyAd(String json);
}
