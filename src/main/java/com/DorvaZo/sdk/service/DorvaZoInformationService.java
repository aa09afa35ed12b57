/*
 * Puts a TextView in its own overlay window when the service is created, then rewrites the view's
 * text from a Handler tied to the thread that built the service. One refresh is posted at once,
 * and each run posts itself again one second later. The view is kept in a static field so the
 * static show and hide calls can reach it; both do nothing while no service holds a view.
 * onDestroy stops the loop first, then takes the window away.
 */
package com.DorvaZo.sdk.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.DorvaZo.sdk.DorvaZoTools;
import com.DorvaZo.sdk.reciver.DorvaZoBatteryReceiver;
import com.DorvaZo.sdk.utils.DorvaZoUtils;

import java.util.Locale;

/**
 * While it runs, a small floating view over the game shows CPU, memory, traffic and battery,
 * refreshed once a second.
 */
public class DorvaZoInformationService extends Service {

	private static final long REFRESH_INTERVAL = 1000;

	private static TextView floatView = null;

	private WindowManager windowManager;
	private final Handler handler = new Handler();
	private final Runnable refresh = new Runnable() {
		@Override
		public void run() {
			// floatView is set in onCreate before the first post, and it is cleared only after
			// onDestroy has removed this callback.
			floatView.setText(information());
			handler.postDelayed(this, REFRESH_INTERVAL);
		}
	};

	public static void showFloatView() {
		if (floatView != null) {
			floatView.setVisibility(View.VISIBLE);
		}
	}

	public static void hideFloatView() {
		if (floatView != null) {
			floatView.setVisibility(View.GONE);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate() {
		super.onCreate();
		floatView = new TextView(this);
		floatView.setTextColor(Color.WHITE);
		// ARGB colour: alpha 0x80 over black gives a half-transparent backdrop for the white text.
		floatView.setBackgroundColor(0x80000000);
		floatView.setTextSize(10);
		// Not focusable and not touchable, so keys and touches reach the game underneath.
		// WRAP_CONTENT lets the window fit the four text lines.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.TOP | Gravity.LEFT;
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(floatView, params);
		handler.post(refresh);
	}

	@Override
	public void onDestroy() {
		// The callback goes first, because a refresh still queued after floatView became null
		// would fail on setText.
		handler.removeCallbacks(refresh);
		windowManager.removeView(floatView);
		floatView = null;
		super.onDestroy();
	}

	private String information() {
		// A service restarted by the system after the process died runs before any DorvaZoTools.
		DorvaZoBatteryReceiver battery = DorvaZoTools.getBatteryReceiver();
		// Locale.CHINA fixes the decimal mark as a dot. %.1f keeps one decimal, so a CPU value of
		// 12.34 prints as 12.3 followed by a percent sign. Without a battery receiver the level
		// shows 0.
		return String.format(Locale.CHINA, "CPU: %.1f%%\n内存: 已用 %dKB 剩余 %dKB\n流量: 收 %dKB 发 %dKB\n电量: %d%%",
				DorvaZoUtils.getCpuUsage(), DorvaZoUtils.getMemoryUse(), DorvaZoUtils.getMemoryLeft(this),
				DorvaZoUtils.getUidRxBytes(), DorvaZoUtils.getUidTxBytes(),
				battery == null ? 0 : battery.getBatteryLevel());
	}
}
