/*
 * Stand-in for Tencent's MSDK sign-in service, which is not rebuilt here: only the members that
 * TencentImpl calls, written from those calls.
 */
package com.tencent.msdk.api;

import java.util.Vector;

public class LoginRet {
	public int flag = -1;
	public String desc = "";
	public int platform;
	public String open_id;
	public String pf;
	public String pf_key;
	public Vector<TokenRet> token = new Vector<TokenRet>();

	void copyTo(LoginRet ret) {
		ret.flag = flag;
		ret.desc = desc;
		ret.platform = platform;
		ret.open_id = open_id;
		ret.pf = pf;
		ret.pf_key = pf_key;
		ret.token = new Vector<TokenRet>(token);
	}
}
