/*
 * A SurfaceView that plays one video clip and then reports its end to native code. surfaceCreated
 * builds a MediaPlayer, sets its source from external storage or else from the APK assets,
 * installs listeners and binds the surface. surfaceChanged then prepares it once, and onPrepared
 * starts playback. On completion, a tap, a setup or prepare failure, or surface destruction during
 * playback, the view sends VIDEOEND with eventPointer to DorvaZoGlobal.ms_c_GLView.nativeMessage
 * and removes itself from the content frame, so the context must be an Activity.
 */
package com.DorvaZo.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.DorvaZo.sdk.DorvaZoGlobal;
import com.DorvaZo.sdk.utils.DorvaZoLog;
import com.DorvaZo.sdk.utils.DorvaZoUtils;

import java.io.File;
import java.io.IOException;

public class DorvaZoVideoView extends SurfaceView implements
		SurfaceHolder.Callback {
	/**
	 * Message code passed with eventPointer to nativeMessage whenever playback ends or is
	 * abandoned.
	 */
	private static final int VIDEOEND = 230;
	private MediaPlayer mPlayer;
	private String videoPath;
	private Context context;
	/**
	 * Cleared after the first completion, after which surfaceCreated builds no new player, so a
	 * view plays its clip to the end at most once.
	 */
	private boolean firstCompletion = true; // 刚开始的时候播放完成为 true
	private int eventPointer = 0;
	/**
	 * Set false when the data source fails; it is never set back to true.
	 */
	private boolean isSetData = true;
	/** Set when prepare is called, so each player is prepared once, whatever surfaceChanged does. */
	private boolean prepared = false;

	public DorvaZoVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public DorvaZoVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * Only this constructor sets the path and a tap to skip. The layout constructors leave the path
	 * to setInfo.
	 */
	public DorvaZoVideoView(Context context, String path, int pointer) {
		super(context);

		this.context = context;
		videoPath = path;
		eventPointer = pointer;

		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap skips only while playing. It reports to the current eventPointer, which
				// setInfo may have changed.
				if (null != mPlayer && mPlayer.isPlaying()) {
					// mPlayer is nulled so that surfaceDestroyed, which checks for a non-null
					// player, doesn't send a second VIDEOEND.
					mPlayer.stop();
					mPlayer.release();
					mPlayer = null;

					setVisibility(View.GONE);
					DorvaZoGlobal.ms_c_GLView.nativeMessage(eventPointer,
							VIDEOEND, null);

					DorvaZoUtils.removeChildView((Activity) context,
							DorvaZoVideoView.this);
				}
			}
		});

		DorvaZoLog.d(DorvaZoLog.Tag.TOOL, "VedioView");
	}

	/**
	 * Takes effect for the path only before surfaceCreated builds the player. The pointer is read
	 * afresh by every later message.
	 */
	public void setInfo(String path, int pointer) {
		videoPath = path;
		eventPointer = pointer;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		DorvaZoLog.d(DorvaZoLog.Tag.TOOL, "video surfaceCreated");
		// If the surface is recreated while a player exists, or after completion, this returns
		// early and keeps the current state.
		if (mPlayer == null && firstCompletion) {
			mPlayer = new MediaPlayer();
			prepared = false;
		} else {
			return;
		}
		// External storage is tried first, then the same relative path in assets. For example,
		// project "game" and clip "intro.mp4" give ".../game/intro.mp4", then the asset
		// "game/intro.mp4".
		File file = new File(Environment.getExternalStorageDirectory()
				+ File.separator + DorvaZoGlobal.ms_str_ProjectPath
				+ File.separator + videoPath);
		if (file.exists()) {
			DorvaZoLog.d(DorvaZoLog.Tag.TOOL,
					"video set data sdcard getExternalStorageDirectory:"
							+ Environment.getExternalStorageDirectory());
			try {
				mPlayer.setDataSource(file.getAbsolutePath());
			} catch (Exception e) {
				DorvaZoGlobal.ms_c_GLView.nativeMessage(eventPointer,
						VIDEOEND, null);

				DorvaZoUtils.removeChildView((Activity) context, this);

				this.setVisibility(View.GONE);
				e.printStackTrace();
				// Because mPlayer is released and nulled, isSetData false makes surfaceChanged
				// skip prepare.
				isSetData = false;
				mPlayer.release();
				mPlayer = null;
				return;
			}
		} else {
			// openFd throws IOException for an asset stored compressed in the APK, which takes the
			// failure branch below.
			try (AssetFileDescriptor fd = context.getAssets().openFd(
					DorvaZoGlobal.ms_str_ProjectPath + File.separator
							+ videoPath)) {
				// An asset lives inside the APK, so offset and length are needed. fd is closed
				// once the data source is set, or fails to be.
				mPlayer.setDataSource(fd.getFileDescriptor(),
						fd.getStartOffset(), fd.getLength());
				DorvaZoLog.d(DorvaZoLog.Tag.TOOL,
						"video set data AssetFileDescriptor()");
			} catch (IOException e) {
				e.printStackTrace();
				isSetData = false;
				mPlayer.release();
				mPlayer = null;
				Toast.makeText(context, "动画文件丢失...", Toast.LENGTH_SHORT).show();

				DorvaZoGlobal.ms_c_GLView.nativeMessage(eventPointer,
						VIDEOEND, null);

				DorvaZoUtils.removeChildView((Activity) context, this);

				this.setVisibility(View.GONE);
				return;
			}
		}
		if (isSetData) {
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

			// Before prepare the player reports no size, so these are logged as 0.
			int videowidth = mPlayer.getVideoWidth();
			int videoHeight = mPlayer.getVideoHeight();
			DorvaZoLog.d(DorvaZoLog.Tag.TOOL, "video width:height= "
					+ videowidth + " : " + videoHeight);

			mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					DorvaZoLog.d(DorvaZoLog.Tag.TOOL, "video onPrepared");
					// Playback starts here, once surfaceChanged has prepared the player.
					mp.start(); // 播放
					Toast.makeText(context, "点击屏幕跳过动画", Toast.LENGTH_SHORT)
							.show();
				}
			});

			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					DorvaZoLog
							.d(DorvaZoLog.Tag.TOOL, "media onCompletion");
					setVisibility(View.GONE);

					// The guard makes the release and the VIDEOEND message run once.
					if (firstCompletion) {
						mPlayer.release();
						mPlayer = null;
						DorvaZoLog.d(DorvaZoLog.Tag.TOOL,
								"vedio mPlayer.release");
						firstCompletion = false;
						DorvaZoGlobal.ms_c_GLView.nativeMessage(eventPointer,
								VIDEOEND, null);
								
						DorvaZoUtils.removeChildView((Activity) context, DorvaZoVideoView.this);
					}
				}
			});
		}
		// The surface must be bound before surfaceChanged prepares the player, or the video has
		// nowhere to render.
		mPlayer.setDisplay(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		DorvaZoLog.d(DorvaZoLog.Tag.TOOL, "surfaceChanged");
		if (isSetData && !prepared)
			try {
				// Set before prepare so that a throw doesn't lead a later surfaceChanged to
				// prepare a released player.
				prepared = true;
				mPlayer.prepare();
			} catch (Exception e) { // 出现异常 退出动画
				e.printStackTrace();
				mPlayer.release();
				mPlayer = null;
				DorvaZoGlobal.ms_c_GLView.nativeMessage(eventPointer,
						VIDEOEND, null);
								
				DorvaZoUtils.removeChildView((Activity) context, this);
			}
	}

	// 当Surface被销毁的时候调用方法
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		DorvaZoLog.d(DorvaZoLog.Tag.TOOL, "video surfaceDestroyed");
		// Nothing is sent when the player isn't playing; completion and tap have already sent
		// VIDEOEND and set mPlayer to null.
		if (mPlayer != null && mPlayer.isPlaying()) {

			DorvaZoLog.d(DorvaZoLog.Tag.TOOL,
					"video Destroyed with isPlaying");
			mPlayer.stop();
			mPlayer.release();

			this.setVisibility(View.GONE);
			DorvaZoGlobal.ms_c_GLView.nativeMessage(eventPointer, VIDEOEND,
					null);
			
			DorvaZoUtils.removeChildView((Activity) context, this);

		}
	}
}
