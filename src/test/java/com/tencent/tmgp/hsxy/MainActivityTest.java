/*
 * Starts MainActivity under different screens and environments and checks what it shows. On a
 * screen large enough, the splash gives way to the game's GL view, which becomes the global view
 * and is running. On the default, smaller screen an error dialog appears and no views are added.
 * Missing manifest meta-data falls back to defaults, and a missing network shows a message that
 * survives pause and resume.
 */
package com.tencent.tmgp.hsxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.DorvaZo.sdk.DorvaZoGLView;
import com.DorvaZo.sdk.DorvaZoGlobal;
import com.DorvaZo.sdk.platform.DorvaZoSDKCenter;
import com.DorvaZo.sdk.utils.DorvaZoUtils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	@Config(qualifiers = GameTestSupport.LARGE_SCREEN)
	public void startShowsTheGameAfterTheSplash() {
		MainActivity activity = GameTestSupport.startGame();

		// The GL view is identified by type and the splash as the ImageView with a background, so
		// the test does not depend on child order.
		ViewGroup root = DorvaZoUtils.getRootView(activity);
		DorvaZoGLView glView = null;
		ImageView splash = null;
		for (int i = 0; i < root.getChildCount(); i++) {
			View child = root.getChildAt(i);
			if (child instanceof DorvaZoGLView) {
				glView = (DorvaZoGLView) child;
			} else if (child instanceof ImageView && child.getBackground() != null) {
				splash = (ImageView) child;
			}
		}
		assertNotNull(glView);
		assertNotNull(splash);
		assertEquals(View.VISIBLE, glView.getVisibility());
		assertEquals(View.GONE, splash.getVisibility());
		assertSame(glView, DorvaZoGlobal.ms_c_GLView);
		assertTrue(glView.isRunning);
	}

	@Test
	public void smallScreenShowsTheScreenSizeError() {
		// Without the large-screen qualifier, the default configuration is too small for the game.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		GameTestSupport.idle(Duration.ofSeconds(2));

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertEquals(activity.getString(R.string.mirage_screen_size_small),
				shadowOf(dialog).getMessage().toString());
		// No child in the root means neither the splash nor the GL view was added.
		assertEquals(0, DorvaZoUtils.getRootView(activity).getChildCount());
	}

	@Test
	@Config(qualifiers = GameTestSupport.LARGE_SCREEN)
	public void gameStartsFromAManifestWithoutMetaData() {
		Application app = RuntimeEnvironment.getApplication();
		// The package's meta-data is cleared before launch, so every lookup has to fall back.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData = null;
		MainActivity activity = GameTestSupport.startGame();
		assertEquals(View.VISIBLE, DorvaZoGlobal.ms_c_GLView.getVisibility());
		assertNull(DorvaZoGlobal.ms_str_ProjectPath);
		// A missing key yields 0 for ints and false for booleans.
		assertEquals(0, DorvaZoUtils.getMetaDataInt(activity, "MinScreenWidth"));
		assertFalse(DorvaZoUtils.getMetaDataBoolean(activity, "DEBUG"));
	}

	@Test
	@Config(qualifiers = GameTestSupport.LARGE_SCREEN)
	public void withoutNetworkTheGameSaysSoAndOutlivesAPause() {
		ReflectionHelpers.setStaticField(DorvaZoSDKCenter.class, "sdk", null); // as in a new process
		Application app = RuntimeEnvironment.getApplication();
		// A null active network makes the connectivity check fail.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
		GameTestSupport.idle(Duration.ofSeconds(2));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请检查网络哦~亲~", shadowOf(dialog).getMessage().toString());

		// The dialog must still be showing after pause and resume.
		game.pause().resume();
		assertTrue(dialog.isShowing());
		// An intent naming MainActivity itself was started during this run.
		Intent relaunch = shadowOf(game.get()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
	}
}
