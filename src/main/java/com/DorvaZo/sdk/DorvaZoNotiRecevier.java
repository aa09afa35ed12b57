/*
 * Builds a notification from the broadcast's text extra, with the app's icon and label as title,
 * and posts it so that a tap opens the app's launch activity.
 */
package com.DorvaZo.sdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Receives the alarm that DorvaZoTools.Notification sets, and posts its text as a notification
 * that opens the app.
 */
public class DorvaZoNotiRecevier extends BroadcastReceiver {

	/**
	 * One fixed id means each new notification replaces the one before instead of stacking.
	 */
	private static final int NOTIFICATION_ID = 1;

	@Override
	public void onReceive(Context context, Intent intent) {
		String text = intent.getStringExtra("text");
		PackageManager pm = context.getPackageManager();
		ApplicationInfo appInfo = context.getApplicationInfo();
		// The launch intent comes from the package manager, so a tap opens whatever activity the
		// app declares as its launcher.
		Intent launch = pm.getLaunchIntentForPackage(context.getPackageName());
		PendingIntent pi = PendingIntent.getActivity(context, 0, launch, 0);
		// setAutoCancel removes the notification once the user taps it.
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(appInfo.icon)
				.setContentTitle(appInfo.loadLabel(pm))
				.setContentText(text)
				.setContentIntent(pi)
				.setAutoCancel(true)
				.build();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(NOTIFICATION_ID, notification);
	}
}
