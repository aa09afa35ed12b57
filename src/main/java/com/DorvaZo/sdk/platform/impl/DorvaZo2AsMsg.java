/*
 * Sends an event and a message to the script object that a bean carries. It goes through the GL
 * view, so the engine receives it on the GL thread; without a bean the event is logged and
 * dropped.
 */
package com.DorvaZo.sdk.platform.impl;

import com.DorvaZo.sdk.DorvaZoGlobal;
import com.DorvaZo.sdk.bean.DorvaZoCommonBean;
import com.DorvaZo.sdk.utils.DorvaZoLog;

/**
 * Answers the script object that a call came with.
 */
public class DorvaZo2AsMsg {

	public static void send2AsMsg(DorvaZoCommonBean bean, int event, String message) {
		if (bean == null) {
			DorvaZoLog.e(DorvaZoLog.Tag.THIRDSDK, "send2AsMsg without a script object, dropped: " + event);
			return;
		}
		DorvaZoLog.d(DorvaZoLog.Tag.THIRDSDK, "send2AsMsg " + bean.getObject() + " " + event + " " + message);
		// Needs DorvaZoGlobal.ms_c_GLView, which the GL view sets when it is built.
		DorvaZoGlobal.ms_c_GLView.nativeMessage(bean.getObject(), event, message);
	}
}
