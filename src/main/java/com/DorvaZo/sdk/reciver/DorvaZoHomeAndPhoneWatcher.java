/*
 * Registers itself for system-dialog-close and phone-state broadcasts and turns them into two
 * callbacks: the home key, and a call that rings or is answered. The registed flag makes register
 * and unregister safe to repeat, so calling either one twice registers or unregisters only once.
 * Callbacks run where the broadcast is delivered, which is the main thread for a receiver
 * registered without a handler.
 */
package com.DorvaZo.sdk.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

/**
 * Tells of the home key and of a ringing or answered call.
 */
public class DorvaZoHomeAndPhoneWatcher extends BroadcastReceiver {

	public interface OnHome {
		void onHomeKey();
	}

	public interface OnPhoneCall {
		void onPhoneCalling();
	}

	private static final String REASON = "reason";
	private static final String REASON_HOME_KEY = "homekey";

	private Context mContext;
	private OnHome mOnHome;
	private OnPhoneCall mOnPhoneCall;
	private boolean registed = false;

	public DorvaZoHomeAndPhoneWatcher(Context context, OnHome onHome, OnPhoneCall onPhoneCall) {
		mContext = context;
		mOnHome = onHome;
		mOnPhoneCall = onPhoneCall;
	}

	public void register() {
		if (!registed) {
			IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
			mContext.registerReceiver(this, filter);
		}
		// Set after the check, so a repeated register does nothing.
		registed = true;
	}

	public void unregister() {
		if (registed) {
			mContext.unregisterReceiver(this);
		}
		// Cleared after the check, so unregistering twice does not call unregisterReceiver a
		// second time.
		registed = false;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
			// Only the home-key reason counts; other reasons for closing system dialogs are
			// ignored.
			if (REASON_HOME_KEY.equals(intent.getStringExtra(REASON))) {
				mOnHome.onHomeKey();
			}
		} else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
			String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
			// The idle state does not call back, so hanging up triggers nothing, while ringing and
			// off-hook both do.
			if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)
					|| TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
				mOnPhoneCall.onPhoneCalling();
			}
		}
	}
}
