/*
 * Stand-in for Tencent's pay service, which is not rebuilt here: only the members that
 * TencentImpl calls, written from those calls.
 */
package com.tencent.unipay.plugsdk;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

/**
 * Every payment answers unpaid (result code 1) unless a test's own call has set a paid answer.
 */
public class UnipayPlugAPI {
	private static final String TAG = "UnipayPlugAPI";
	private static boolean paidForTest = false;

	private Context context;
	private IUnipayServiceCallBack callBack;
	private String offerId;

	public UnipayPlugAPI(Context context) {
		this.context = context;
	}

	/**
	 * For tests only: the answer that the next payments get.
	 */
	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	public void setCallBack(IUnipayServiceCallBack callBack) {
		this.callBack = callBack;
	}

	public void setOfferId(String offerId) {
		this.offerId = offerId;
	}

	public void setLogEnable(boolean enable) {
		Log.d(TAG, "setLogEnable " + enable);
	}

	public void bindUnipayService() {
		Log.d(TAG, "bindUnipayService");
	}

	public void unbindUnipayService() {
		Log.d(TAG, "unbindUnipayService");
	}

	public void SaveGameCoinsWithNum(String openId, String userKey, String sessionId, String sessionType,
			String zoneId, String pf, String pfKey, String acctType, String saveValue, boolean isCanChange,
			byte[] appResData) throws RemoteException {
		Log.d(TAG, "SaveGameCoinsWithNum offer=" + offerId + " zone=" + zoneId + " count=" + saveValue);
		if (openId == null || openId.length() == 0) {
			callBack.UnipayNeedLogin();
		} else if (paidForTest) {
			callBack.UnipayCallBack(0, 0, 0, 0, Integer.parseInt(saveValue), "paid", "");
		} else {
			callBack.UnipayCallBack(1, 0, -1, 0, 0, "unpaid", "");
		}
	}
}
