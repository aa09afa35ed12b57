/*
 * Adapts the NdCommplatform singleton to the abstract platform SDK. init sets up the platform and
 * then signals the game handler. Login and pay answer the calling script later, through
 * DorvaZo2AsMsg, once the platform reports a code, and exitApp finishes the game activity when the
 * platform's exit flow calls back. UID, user name and session id are read from the platform on
 * each call; the post, center, feedback, BBS, custom and lifecycle calls do nothing.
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
import com.nd.commplatform.NdCommplatform;

/**
 * Bridges the 91 platform SDK (NdCommplatform) to the SDK center.
 */
public class DorvaZoNdSDK extends DorvaZoSDK {

	public DorvaZoNdSDK(Activity activity, Handler handler) {
		super(activity, handler);
	}

	@Override
	public void init() {
		// Message 1 goes out only after initial returns.
		NdCommplatform.getInstance().initial(getGameActivity());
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
		return "nd91:ANDROID";
	}

	@Override
	public void OtherPlatformLogin(final DorvaZoCommonBean common) {
		DorvaZoLog.d(DorvaZoLog.Tag.THIRDSDK, "OtherPlatformLogin");
		NdCommplatform.getInstance().login(getGameActivity(), new NdCommplatform.Callback() {
			@Override
			public void onFinished(int code) {
				// Code 0 answers 9000 and any other code 9002. The bean is final so that the
				// callback can still reach its script object after login returns.
				DorvaZo2AsMsg.send2AsMsg(common, code == 0 ? 9000 : 9002, null);
			}
		});
	}

	@Override
	public void OtherPlatformLogout(DorvaZoCommonBean common) {
		NdCommplatform.getInstance().logout();
		// Logout answers 9003 right away, without waiting on the platform.
		DorvaZo2AsMsg.send2AsMsg(common, 9003, null);
	}

	@Override
	public String OtherPlatformGetUID(DorvaZoCommonBean common) {
		// Read from the platform on each call; nothing is cached here.
		return NdCommplatform.getInstance().getLoginUin();
	}

	@Override
	public String OtherPlatformGetUserName(DorvaZoCommonBean common) {
		return NdCommplatform.getInstance().getLoginNickName();
	}

	@Override
	public String OtherPlatformSessionID(DorvaZoCommonBean common) {
		return NdCommplatform.getInstance().getSessionId();
	}

	@Override
	public void OtherPlatformPay(final DorvaZoPayInfoBean payinfo) {
		DorvaZoLog.d(DorvaZoLog.Tag.THIRDSDK, "OtherPlatformPay");
		NdCommplatform.getInstance().pay(payinfo.getServerid(), payinfo.getCount(), new NdCommplatform.Callback() {
			@Override
			public void onFinished(int code) {
				// For example, code 0 sends 9007 to the paying script object, and code 1 sends
				// 9010.
				DorvaZo2AsMsg.send2AsMsg(payinfo, code == 0 ? 9007 : 9010, null);
			}
		});
	}

	@Override
	public void exitApp() {
		NdCommplatform.getInstance().exit(getGameActivity(), new NdCommplatform.Callback() {
			@Override
			public void onFinished(int code) {
				// The exit code is not looked at; the check only keeps finish from being called on
				// an activity that is already finishing.
				if (!getGameActivity().isFinishing()) {
					getGameActivity().finish();
				}
			}
		});
	}

	/**
	 * The calls from here on have no platform work behind them and send no answer, so a script
	 * waiting on one of them gets no event.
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
