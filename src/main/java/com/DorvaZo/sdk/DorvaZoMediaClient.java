/*
 * Pauses each player in players that is playing and remembers it in paused, then restarts exactly
 * those players on resume.
 */
package com.DorvaZo.sdk;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's music players: paused with the game and resumed with it.
 */
public class DorvaZoMediaClient {

	private Activity mActivity;
	private Handler mHandler;
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	private final List<MediaPlayer> paused = new ArrayList<MediaPlayer>();

	public DorvaZoMediaClient(Activity activity, Handler handler) {
		mActivity = activity;
		mHandler = handler;
	}

	public void pauseAllMusic() {
		for (MediaPlayer player : players) {
			if (player.isPlaying()) {
				player.pause();
				// Only players that were playing go into paused, so a resume never starts one the
				// game had stopped itself.
				paused.add(player);
			}
		}
	}

	public void resumeAllMusic() {
		for (MediaPlayer player : paused) {
			player.start();
		}
		// Clearing keeps a second resume from restarting the same players; a pause with nothing
		// playing leaves paused empty.
		paused.clear();
	}
}
