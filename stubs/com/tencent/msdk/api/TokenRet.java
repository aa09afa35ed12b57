/*
 * Stand-in for Tencent's MSDK sign-in service, which is not rebuilt here: only the members that
 * TencentImpl calls, written from those calls.
 */
package com.tencent.msdk.api;

public class TokenRet {
	/** 1 access token, 2 pay token */
	public int type;
	public String value;
	public long expiration;

	public TokenRet() {
	}

	public TokenRet(int type, String value, long expiration) {
		this.type = type;
		this.value = value;
		this.expiration = expiration;
	}
}
