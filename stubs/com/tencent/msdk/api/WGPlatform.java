/*
 * Stand-in for Tencent's MSDK sign-in service, which is not rebuilt here: only the members that
 * TencentImpl calls, written from those calls.
 */
package com.tencent.msdk.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.tencent.msdk.consts.EPlatform;

import java.util.UUID;

/**
 * A login makes a record of its own and keeps it until logout; the observer hears of it at once.
 */
public class WGPlatform {
	private static final String TAG = "WGPlatform";
	/** Tokens stay valid for this long, in seconds. */
	private static final long TOKEN_LIFETIME = 7 * 24 * 3600;

	private static Activity activity;
	private static MsdkBaseInfo baseInfo;
	private static WGPlatformObserver observer;
	private static LoginRet record;

	public static void Initialized(Activity gameActivity, MsdkBaseInfo info) {
		activity = gameActivity;
		baseInfo = info;
		Log.d(TAG, "Initialized qqAppId=" + info.qqAppId);
	}

	public static void WGSetPermission(int permission) {
		Log.d(TAG, "WGSetPermission " + permission);
	}

	public static void WGSetObserver(WGPlatformObserver platformObserver) {
		observer = platformObserver;
	}

	public static void WGLogin(EPlatform platform) {
		Log.d(TAG, "WGLogin " + platform);
		LoginRet ret = new LoginRet();
		ret.flag = 0;
		ret.desc = "success";
		ret.platform = platform.val();
		ret.open_id = newId();
		ret.pf = "desktop_m_qq-" + baseInfo.qqAppId;
		ret.pf_key = newId();
		long expiration = System.currentTimeMillis() / 1000 + TOKEN_LIFETIME;
		ret.token.add(new TokenRet(1, newId(), expiration));
		ret.token.add(new TokenRet(2, newId(), expiration));
		record = ret;
		if (observer != null) {
			LoginRet notified = new LoginRet();
			ret.copyTo(notified);
			observer.OnLoginNotify(notified);
		}
	}

	public static void WGLogout() {
		Log.d(TAG, "WGLogout");
		record = null;
	}

	/**
	 * Fills ret from the kept login record and answers its platform, or 0 when there is none.
	 */
	public static int WGGetLoginRecord(LoginRet ret) {
		if (record == null) {
			return 0;
		}
		record.copyTo(ret);
		return record.platform;
	}

	public static void WGOpenUrl(String url) {
		Log.d(TAG, "WGOpenUrl " + url);
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public static void WGOpenAmsCenter(String params) {
		Log.d(TAG, "WGOpenAmsCenter " + params);
	}

	public static void onResume() {
		Log.d(TAG, "onResume");
	}

	public static void onPause() {
		Log.d(TAG, "onPause");
	}

	public static void onDestory(Activity gameActivity) {
		Log.d(TAG, "onDestory");
	}

	private static String newId() {
		return UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}
}
