/*
 * Stand-in for Tencent's MSDK sign-in service, which is not rebuilt here: only the members that
 * TencentImpl calls, written from those calls.
 */
package com.tencent.msdk.api;

import com.tencent.msdk.remote.api.RelationRet;

public interface WGPlatformObserver {

	void OnLoginNotify(LoginRet ret);

	void OnRelationNotify(RelationRet ret);

	void OnLocationNotify(RelationRet ret);

	void OnShareNotify(ShareRet ret);

	String OnCrashExtMessageNotify();

	void OnWakeupNotify(WakeupRet ret);

	void OnFeedbackNotify(int platform, String feedbackInfo);
}
