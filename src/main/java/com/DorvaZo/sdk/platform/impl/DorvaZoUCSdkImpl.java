/*
 * Adapts the UCGameSDK default instance to the abstract platform SDK. init sets up the SDK and
 * then signals the game handler. Login and pay answer the calling script later, through
 * DorvaZo2AsMsg, once the SDK calls back with a code, and exitApp finishes the game activity when
 * the SDK's exit flow calls back. UID, nickname and session id are read from the SDK on each call;
 * the post, center, feedback, BBS, custom and lifecycle calls do nothing.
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
import com.DorvaZo.sdk.utils.DorvaZoLog;
import cn.uc.gamesdk.UCGameSDK;

/**
 * Bridges the UC game platform SDK (UCGameSDK) to the SDK center.
 */
public class DorvaZoUCSdkImpl extends DorvaZoSDK {

	public DorvaZoUCSdkImpl(Activity activity, Handler handler) {
		super(activity, handler);
	}

	@Override
	public void init() {
		// Message 1 goes out only after initSDK returns.
		UCGameSDK.defaultSDK().initSDK(getGameActivity());
		// Message 1 tells the game activity that the platform is ready.
		getGameHandler().sendEmptyMessage(1);
	}

	@Override
	public String getPlatformVersion() {
		return "1.0";
	}

	@Override
	public String getPlatformFlag(String game) {
		// The same flag is returned for every game argument.
		return "uc:ANDROID";
	}

	@Override
	public void OtherPlatformLogin(final DorvaZoCommonBean common) {
		DorvaZoLog.d(DorvaZoLog.Tag.THIRDSDK, "OtherPlatformLogin");
		UCGameSDK.defaultSDK().login(getGameActivity(), new UCGameSDK.Callback() {
			@Override
			public void callback(int code) {
				// Code 0 answers 9000 and any other code 9002. The bean is final so that the
				// callback can still reach its script object after login returns.
				DorvaZo2AsMsg.send2AsMsg(common, code == 0 ? 9000 : 9002, null);
			}
		});
	}

	@Override
	public void OtherPlatformLogout(DorvaZoCommonBean common) {
		UCGameSDK.defaultSDK().logout();
		// Logout answers 9003 right away, without waiting on the SDK.
		DorvaZo2AsMsg.send2AsMsg(common, 9003, null);
	}

	@Override
	public String OtherPlatformGetUID(DorvaZoCommonBean common) {
		// Read from the SDK on each call; nothing is cached here.
		return UCGameSDK.defaultSDK().getUcid();
	}

	@Override
	public String OtherPlatformGetUserName(DorvaZoCommonBean common) {
		return UCGameSDK.defaultSDK().getNickName();
	}

	@Override
	public String OtherPlatformSessionID(DorvaZoCommonBean common) {
		return UCGameSDK.defaultSDK().getSid();
	}

	@Override
	public void OtherPlatformPay(final DorvaZoPayInfoBean payinfo) {
		DorvaZoLog.d(DorvaZoLog.Tag.THIRDSDK, "OtherPlatformPay");
		// Unlike the other adapter, the pay call here also takes the game activity.
		UCGameSDK.defaultSDK().pay(getGameActivity(), payinfo.getServerid(), payinfo.getCount(), new UCGameSDK.Callback() {
			@Override
			public void callback(int code) {
				// For example, code 0 sends 9007 to the paying script object, and code 1 sends
				// 9010.
				DorvaZo2AsMsg.send2AsMsg(payinfo, code == 0 ? 9007 : 9010, null);
			}
		});
	}

	@Override
	public void exitApp() {
		UCGameSDK.defaultSDK().exitSDK(getGameActivity(), new UCGameSDK.Callback() {
			@Override
			public void callback(int code) {
				// The exit code is not looked at; the check only keeps finish from being called on
				// an activity that is already finishing.
				if (!getGameActivity().isFinishing()) {
					getGameActivity().finish();
				}
			}
		});
	}

	/**
	 * The calls from here on have no SDK work behind them and send no answer, so a script waiting
	 * on one of them gets no event.
	 */
	@Override
	public void OtherPlatformPersonalCenter(DorvaZoCommonBean common) {}

	@Override
	public void OtherPlatformPostSrever(DorvaZoServerInfoBean serverinfo) {}

	@Override
	public void OtherPlatformPostCreateRole(DorvaZoRoleInfoBean roleinfo) {}

	@Override
	public void OtherPlatformPostLoginRole(DorvaZoRoleInfoBean roleinfo) {}

	@Override
	public void OtherPlatformPostEnterApp(DorvaZoCommonBean common) {}

	@Override
	public void OtherPlatformFeedBack(DorvaZoCommonBean common) {}

	@Override
	public void OtherPlatformBBS(DorvaZoCommonBean common) {}

	@Override
	public void OtherPlatformExpandNative(DorvaZoCustomMethodBean info) {}

	@Override
	public void onRestart(Activity activity) {}

	@Override
	public void onStart(Activity activity) {}

	@Override
	public void onResume(Activity activity) {}

	@Override
	public void onPause(Activity activity) {}

	@Override
	public void onStop(Activity activity) {}

	@Override
	public void onDestroy(Activity activity) {}

	@Override
	public void onGameActivityResult(int requestCode, int resultCode, Intent data) {}
}
