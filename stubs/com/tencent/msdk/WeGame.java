/*
 * Stand-in for Tencent's MSDK sign-in service, which is not rebuilt here: only the members that
 * TencentImpl calls, written from those calls.
 */
package com.tencent.msdk;

import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.TokenRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.consts.EPlatform;

public class WeGame {
	public static final int QQPLATID = EPlatform.ePlatform_QQ.val();
	public static final int WXPLATID = 2;

	private static final WeGame instance = new WeGame();

	public static WeGame getInstance() {
		return instance;
	}

	/**
	 * The token of that type in the kept login record, or "" when there is none.
	 */
	public String getLocalTokenByType(int type) {
		LoginRet ret = new LoginRet();
		WGPlatform.WGGetLoginRecord(ret);
		for (TokenRet tr : ret.token) {
			if (tr.type == type) {
				return tr.value;
			}
		}
		return "";
	}
}
