/*
 * Holds the activity, sets up native unzip support when built, and releases it when the object is
 * finalized.
 */
package com.DorvaZo.sdk;

import android.app.Activity;

public class DorvaZoUnzip {

	private Activity mActivity;

	public native void UnzipInitJni();

	public native void UnzipUninitJni();

	public DorvaZoUnzip(Activity activity) {
		mActivity = activity;
		UnzipInitJni();
	}

	protected void finalize() {
		UnzipUninitJni();
	}
}
