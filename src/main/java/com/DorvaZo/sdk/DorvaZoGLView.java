package com.DorvaZo.sdk;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The engine's view. Everything handed to the engine runs on the GL thread.
 */
public class DorvaZoGLView extends GLSurfaceView {

	/**
	 * True between onResume and onPause.
	 */
	public boolean isRunning = false;

	public DorvaZoGLView(Context context) {
		super(context);
		init();
	}

	public DorvaZoGLView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setRenderer(new Renderer() {
			@Override
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
				DorvaZoGlobal.resume();
			}

			@Override
			public void onSurfaceChanged(GL10 gl, int width, int height) {
				DorvaZoGlobal.init(width, height);
			}

			@Override
			public void onDrawFrame(GL10 gl) {
				DorvaZoGlobal.step();
			}
		});
		DorvaZoGlobal.ms_c_GLView = this;
	}

	@Override
	public void onResume() {
		super.onResume();
		isRunning = true;
		queueEvent(new Runnable() {
			@Override
			public void run() {
				DorvaZoGlobal.onResume();
			}
		});
	}

	@Override
	public void onPause() {
		isRunning = false;
		queueEvent(new Runnable() {
			@Override
			public void run() {
				DorvaZoGlobal.onPause();
			}
		});
		super.onPause();
	}

	/**
	 * action is KeyEvent.ACTION_DOWN or KeyEvent.ACTION_UP.
	 */
	public void onKeyEvent(final int action, final int keyCode) {
		queueEvent(new Runnable() {
			@Override
			public void run() {
				DorvaZoGlobal.keyEvent(keyCode, action);
			}
		});
	}

	/**
	 * A second pointer going down or up reaches the engine as a down or up of that pointer; a move
	 * reports every pointer.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_MOVE) {
			for (int i = 0; i < event.getPointerCount(); i++) {
				sendTouch(action, event, i);
			}
			return true;
		}
		if (action == MotionEvent.ACTION_POINTER_DOWN) {
			action = MotionEvent.ACTION_DOWN;
		} else if (action == MotionEvent.ACTION_POINTER_UP) {
			action = MotionEvent.ACTION_UP;
		}
		sendTouch(action, event, event.getActionIndex());
		return true;
	}

	private void sendTouch(final int action, MotionEvent event, int index) {
		final int pointerId = event.getPointerId(index);
		final int x = (int) event.getX(index);
		final int y = (int) event.getY(index);
		queueEvent(new Runnable() {
			@Override
			public void run() {
				DorvaZoGlobal.touchEvent(action, pointerId, x, y);
			}
		});
	}

	public void nativeMessage(final int object, final int event, final String message) {
		queueEvent(new Runnable() {
			@Override
			public void run() {
				DorvaZoGlobal.nativeMessage(object, event, message);
			}
		});
	}

	/**
	 * The buffer is handed on as it is: the socket reuses it only after the game calls isReaded.
	 */
	public void socketMessage(final int id, final int event, final byte[] buffer, final int len) {
		queueEvent(new Runnable() {
			@Override
			public void run() {
				DorvaZoGlobal.socketMessage(id, event, buffer, len);
			}
		});
	}
}
