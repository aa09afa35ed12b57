/*
 * Stores the latest battery percentage taken from battery-changed broadcasts and returns it on
 * request. Before the first broadcast the level reads 0.
 */
package com.DorvaZo.sdk.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Keeps the battery level from the battery-changed broadcasts.
 */
public class DorvaZoBatteryReceiver extends BroadcastReceiver {

	private int batteryLevel = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			// A zero or negative scale keeps the previous value instead of dividing by it.
			if (scale > 0) {
				// For example, level 37 on scale 50 gives 3700 / 50 = 74; integer division drops
				// any fraction.
				batteryLevel = level * 100 / scale;
			}
		}
	}

	/**
	 * The level in percent.
	 */
	public int getBatteryLevel() {
		return batteryLevel;
	}
}
