/*
 * Stand-in for the 91 platform's sign-in and billing SDK, which is not rebuilt here: only the
 * members that DorvaZoNdSDK calls, written from those calls. A login succeeds with an identity of
 * its own making; a payment answers unpaid unless a test's own call has set a paid answer.
 */
package com.nd.commplatform;

import android.app.Activity;
import android.util.Log;

import java.util.Random;
import java.util.UUID;

public class NdCommplatform {
	private static final String TAG = "NdCommplatform";
	private static final NdCommplatform instance = new NdCommplatform();
	private static boolean paidForTest = false;

	/** code 0 is success */
	public interface Callback {
		void onFinished(int code);
	}

	private String uin;
	private String nickName;
	private String sessionId;

	public static NdCommplatform getInstance() {
		return instance;
	}

	/**
	 * For tests only: the answer that the next payments get.
	 */
	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	public void initial(Activity activity) {
		Log.d(TAG, "initial " + activity.getPackageName());
	}

	public void login(Activity activity, Callback callback) {
		uin = String.valueOf(100000000L + new Random().nextInt(900000000));
		nickName = "91用户" + uin.substring(uin.length() - 4);
		sessionId = UUID.randomUUID().toString().replace("-", "");
		Log.d(TAG, "login uin=" + uin);
		callback.onFinished(0);
	}

	public void logout() {
		Log.d(TAG, "logout uin=" + uin);
		uin = null;
		nickName = null;
		sessionId = null;
	}

	public String getLoginUin() {
		return uin;
	}

	public String getLoginNickName() {
		return nickName;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void pay(String serverId, int count, Callback callback) {
		Log.d(TAG, "pay server=" + serverId + " count=" + count + " paid=" + paidForTest);
		callback.onFinished(paidForTest ? 0 : -1);
	}

	/**
	 * The stand-in agrees at once.
	 */
	public void exit(Activity activity, Callback callback) {
		Log.d(TAG, "exit");
		callback.onFinished(0);
	}
}
