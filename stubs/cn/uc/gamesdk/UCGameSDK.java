/*
 * Stand-in for the UC game platform's sign-in and billing SDK, which is not rebuilt here: only the
 * members that DorvaZoUCSdkImpl calls, written from those calls. A login succeeds with an identity
 * of its own making; a payment answers unpaid unless a test's own call has set a paid answer.
 */
package cn.uc.gamesdk;

import android.app.Activity;
import android.util.Log;

import java.util.Random;
import java.util.UUID;

public class UCGameSDK {
	private static final String TAG = "UCGameSDK";
	private static final UCGameSDK sdk = new UCGameSDK();
	private static boolean paidForTest = false;

	/** code 0 is success */
	public interface Callback {
		void callback(int code);
	}

	private String ucid;
	private String nickName;
	private String sid;

	public static UCGameSDK defaultSDK() {
		return sdk;
	}

	/**
	 * For tests only: the answer that the next payments get.
	 */
	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	public void initSDK(Activity activity) {
		Log.d(TAG, "initSDK " + activity.getPackageName());
	}

	public void login(Activity activity, Callback callback) {
		ucid = String.valueOf(10000000 + new Random().nextInt(90000000));
		nickName = "UC" + ucid;
		sid = UUID.randomUUID().toString();
		Log.d(TAG, "login ucid=" + ucid);
		callback.callback(0);
	}

	public void logout() {
		Log.d(TAG, "logout ucid=" + ucid);
		ucid = null;
		nickName = null;
		sid = null;
	}

	public String getUcid() {
		return ucid;
	}

	public String getNickName() {
		return nickName;
	}

	public String getSid() {
		return sid;
	}

	public void pay(Activity activity, String serverId, int amount, Callback callback) {
		Log.d(TAG, "pay server=" + serverId + " amount=" + amount + " paid=" + paidForTest);
		callback.callback(paidForTest ? 0 : -1);
	}

	/**
	 * The stand-in agrees at once.
	 */
	public void exitSDK(Activity activity, Callback callback) {
		Log.d(TAG, "exitSDK");
		callback.callback(0);
	}
}
