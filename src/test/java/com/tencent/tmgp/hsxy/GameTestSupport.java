package com.tencent.tmgp.hsxy;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.DorvaZo.sdk.DorvaZoGLView;
import com.DorvaZo.sdk.DorvaZoGlobal;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the game as the launcher does, and records what the Java side hands to the engine.
 */
public final class GameTestSupport {

	/** A landscape screen above the game's minimum of 800x480. */
	public static final String LARGE_SCREEN = "w854dp-h480dp-land";

	private GameTestSupport() {
	}

	/**
	 * Starts MainActivity and idles the main looper past the splash.
	 */
	public static MainActivity startGame() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		idle(Duration.ofSeconds(2));
		return controller.get();
	}

	public static void idle(Duration duration) {
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}

	/**
	 * Idles the main looper, a little at a time, until the condition holds or ten seconds of real
	 * time pass (for work done on other threads).
	 */
	public static boolean idleUntil(Condition condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.holds()) {
				return true;
			}
			SystemClock.sleep(10);
		}
		return false;
	}

	public interface Condition {
		boolean holds();
	}

	/**
	 * Puts a recording GL view in place of the game's view for what other parts hand to the
	 * engine; messages and socket events are recorded instead of queued on the GL thread.
	 */
	public static RecordingGLView recordEngine() {
		RecordingGLView view = new RecordingGLView();
		DorvaZoGlobal.ms_c_GLView = view;
		return view;
	}

	public static class RecordingGLView extends DorvaZoGLView {
		public final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

		public RecordingGLView() {
			super(org.robolectric.RuntimeEnvironment.getApplication());
			isRunning = true;
		}

		@Override
		public void nativeMessage(int object, int event, String message) {
			messages.add(object + "," + event + "," + message);
		}

		@Override
		public void socketMessage(int id, int event, byte[] buffer, int len) {
			messages.add(id + "," + event + "," + (buffer == null ? null : new String(buffer, 0, len)));
		}

		/** The recorded messages with that event, as "object,event,message". */
		public List<String> withEvent(int event) {
			List<String> found = new ArrayList<String>();
			synchronized (messages) {
				for (String m : messages) {
					if (m.split(",", 3)[1].equals(String.valueOf(event))) {
						found.add(m);
					}
				}
			}
			return found;
		}
	}
}
