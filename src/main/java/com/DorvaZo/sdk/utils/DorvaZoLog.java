/*
 * Android logging with one tag per area: each Tag becomes "DorvaZo_" plus its name, so Tag.SOCKET
 * logs as DorvaZo_SOCKET. showToast shows a short toast.
 */
package com.DorvaZo.sdk.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class DorvaZoLog {

	public enum Tag {
		ASSETS, SOCKET, GAMEACTIVITY, THIRDSDK, DOWNLOAD, UTILS, TOOL, UMENG
	}

	private static String tagName(Tag tag) {
		return "DorvaZo_" + tag.name();
	}

	public static void d(Tag tag, String msg) {
		// String.valueOf turns a null msg into the text null before it is logged.
		Log.d(tagName(tag), String.valueOf(msg));
	}

	public static void e(Tag tag, String msg) {
		Log.e(tagName(tag), String.valueOf(msg));
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
