/*
 * Base class that every platform adapter extends. It holds the game activity and the handler the
 * adapter signals, plus optional analytics helpers that the setters fill in. It declares the calls
 * the center routes from scripts, each passing a bean built from the script's stored parameters.
 * Answers that come later go back through DorvaZo2AsMsg, using that bean's script object.
 */
package com.DorvaZo.sdk.platform.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.DorvaZo.sdk.bean.DorvaZoCommonBean;
import com.DorvaZo.sdk.bean.DorvaZoCustomMethodBean;
import com.DorvaZo.sdk.bean.DorvaZoPayInfoBean;
import com.DorvaZo.sdk.bean.DorvaZoRoleInfoBean;
import com.DorvaZo.sdk.bean.DorvaZoServerInfoBean;
import com.DorvaZo.sdk.dataeye.DorvaZoDataEyeInterface;
import com.DorvaZo.sdk.umeng.DorvaZoUmeng;

/**
 * A platform SDK as the SDK center drives it. init must send message 1 to the game handler once
 * the platform is ready; answers to the script go through DorvaZo2AsMsg.
 */
public abstract class DorvaZoSDK {

	private Activity gameActivity;
	private Handler gameHandler;
	/**
	 * Stays null until setUmeng is called, so a subclass has to check before using it.
	 */
	protected DorvaZoUmeng umeng;
	/**
	 * Stays null until setDataEye is called, so a subclass has to check before using it.
	 */
	protected DorvaZoDataEyeInterface dataEye;

	public DorvaZoSDK(Activity activity, Handler handler) {
		gameActivity = activity;
		gameHandler = handler;
	}

	public Activity getGameActivity() {
		return gameActivity;
	}

	public Handler getGameHandler() {
		return gameHandler;
	}

	public void setUmeng(DorvaZoUmeng umeng) {
		this.umeng = umeng;
	}

	public void setDataEye(DorvaZoDataEyeInterface dataEye) {
		this.dataEye = dataEye;
	}

	public abstract void init();

	public abstract String getPlatformVersion();

	public abstract String getPlatformFlag(String game);

	/**
	 * Returns nothing; the script hears the result through its bean's object when the platform
	 * answers.
	 */
	public abstract void OtherPlatformLogin(DorvaZoCommonBean common);

	public abstract void OtherPlatformLogout(DorvaZoCommonBean common);

	/**
	 * The getters return their value straight to the script call, with no event sent.
	 */
	public abstract String OtherPlatformGetUID(DorvaZoCommonBean common);

	public abstract String OtherPlatformGetUserName(DorvaZoCommonBean common);

	public abstract String OtherPlatformSessionID(DorvaZoCommonBean common);

	/**
	 * Takes the pay bean with its server id and count; the answer comes later.
	 */
	public abstract void OtherPlatformPay(DorvaZoPayInfoBean payinfo);

	/**
	 * Takes no bean, so no script object can be answered from here.
	 */
	public abstract void exitApp();

	public abstract void OtherPlatformPersonalCenter(DorvaZoCommonBean common);

	public abstract void OtherPlatformPostSrever(DorvaZoServerInfoBean serverinfo);

	public abstract void OtherPlatformPostCreateRole(DorvaZoRoleInfoBean roleinfo);

	public abstract void OtherPlatformPostLoginRole(DorvaZoRoleInfoBean roleinfo);

	public abstract void OtherPlatformPostEnterApp(DorvaZoCommonBean common);

	public abstract void OtherPlatformFeedBack(DorvaZoCommonBean common);

	public abstract void OtherPlatformBBS(DorvaZoCommonBean common);

	public abstract void OtherPlatformExpandNative(DorvaZoCustomMethodBean info);

	/**
	 * Activity lifecycle hooks, each passed the game activity.
	 */
	public abstract void onRestart(Activity activity);

	public abstract void onStart(Activity activity);

	public abstract void onResume(Activity activity);

	public abstract void onPause(Activity activity);

	public abstract void onStop(Activity activity);

	public abstract void onDestroy(Activity activity);

	/**
	 * The game activity's result, handed on as received.
	 */
	public abstract void onGameActivityResult(int requestCode, int resultCode, Intent data);
}
