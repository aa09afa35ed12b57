/*
 * Stand-in for Tencent's pay service, which is not rebuilt here: only the members that
 * TencentImpl calls, written from those calls.
 */
package com.tencent.unipay.plugsdk;

import android.os.RemoteException;

public interface IUnipayServiceCallBack {

	void UnipayCallBack(int resultCode, int payChannel, int payState, int providerState, int saveNum,
			String resultMsg, String extendInfo) throws RemoteException;

	void UnipayNeedLogin() throws RemoteException;

	abstract class Stub implements IUnipayServiceCallBack {
	}
}
