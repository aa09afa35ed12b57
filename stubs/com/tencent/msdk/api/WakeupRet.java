/*
 * Stand-in for Tencent's MSDK sign-in service, which is not rebuilt here: only the members that
 * TencentImpl calls, written from those calls.
 */
package com.tencent.msdk.api;

public class WakeupRet {
}
