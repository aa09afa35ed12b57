/*
 * Stand-in for Umeng's update agent, which no registry serves: only the member that the game
 * calls. There is no update server, so a check says so in the log and changes nothing.
 */
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {

	public static void update(Context context) {
		Log.i("UmengUpdateAgent", "update check for " + context.getPackageName() + ": no update server, nothing changed");
	}
}
