/*
 * Robolectric tests of how MobiMirageglActivity starts up. With storage mounted, it shows a
 * splash, prepares the hsxy folder on external storage and then shows the game view. The .hsxy.xml
 * version file decides whether that folder is cleared, and the font is copied out of the assets.
 * Missing storage brings an error dialog, back during the splash asks to exit, and login and pay
 * through two platform centres answer the engine. The statics the screen reads are saved before
 * each test and restored after it.
 */
package com.DorvaZo.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.DorvaZo.sdk.platform.DorvaZoSDKCenter;
import com.DorvaZo.sdk.platform.impl.DorvaZoNdSDK;
import com.tencent.tmgp.hsxy.GameTestSupport;
import com.tencent.tmgp.hsxy.GameTestSupport.RecordingGLView;
import com.tencent.tmgp.hsxy.R;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameTestSupport.LARGE_SCREEN)
public class MobiMirageglActivityTest {
	private String oldProjectPath;
	private DorvaZoGLView oldGLView;

	@Before
	public void saveStatics() {
		oldProjectPath = DorvaZoGlobal.ms_str_ProjectPath;
		// Both are static and outlive the activity, so restoreStatics puts them back.
		oldGLView = DorvaZoGlobal.ms_c_GLView;
		// null lets the screen take projectPath from its meta-data, as on a fresh start
		DorvaZoGlobal.ms_str_ProjectPath = null;
	}

	@After
	public void restoreStatics() {
		DorvaZoGlobal.ms_str_ProjectPath = oldProjectPath;
		DorvaZoGlobal.ms_c_GLView = oldGLView;
	}

	/** Mounts storage, leaves a stale file and the given version file (none if null), starts the screen. */
	private MobiMirageglActivity start(String version) throws Exception {
		// Each call rewrites the stale file and replaces the version file, so start can run twice
		// in one test. setup() takes the activity through create, start and resume. The wait ends
		// once the game view is visible, and by then the splash must be gone.
		File stale = staleFile();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File project = stale.getParentFile();
		project.mkdirs();
		Files.write(stale.toPath(), "old".getBytes("UTF-8"));
		File versionFile = new File(project, ".hsxy.xml");
		versionFile.delete();
		if (version != null) {
			Files.write(versionFile.toPath(), ("<version>" + version + "</version>").getBytes("UTF-8"));
		}
		final MobiMirageglActivity activity = Robolectric.buildActivity(MobiMirageglActivity.class).setup().get();
		assertTrue("game view shown", GameTestSupport.idleUntil(new GameTestSupport.Condition() {
			public boolean holds() {
				return activity.findViewById(R.id.glview).getVisibility() == View.VISIBLE;
			}
		}));
		assertEquals(View.GONE, activity.findViewById(R.id.splash).getVisibility());
		return activity;
	}

	private static String versionName() throws Exception {
		android.content.Context app = RuntimeEnvironment.getApplication();
		return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
	}

	private static File staleFile() {
		return new File(Environment.getExternalStorageDirectory(), "hsxy/stale.dat");
	}

	@Test
	public void freshStartClearsFolderWritesVersionCopiesFontAndShowsGame() throws Exception {
		// Deleted first, so its presence afterwards proves a copy was made. Its bytes must equal
		// the asset in the source tree, read relative to the working directory.
		File font = new File(DorvaZoGlobal.WORKPATH + "hsxy/asset/yh.ttf");
		font.delete();
		MobiMirageglActivity activity = start(null);

		assertFalse(staleFile().exists());
		// The screen must write the running app's versionName into this file.
		String written = new String(Files.readAllBytes(
				new File(Environment.getExternalStorageDirectory(), "hsxy/.hsxy.xml").toPath()), "UTF-8");
		assertTrue(written, written.contains("<version>" + versionName() + "</version>"));
		assertTrue(font.length() > 0);
		assertArrayEquals(Files.readAllBytes(Paths.get("src/main/assets/hsxy/asset/yh.ttf")),
				Files.readAllBytes(font.toPath()));
	}

	@Test
	public void versionFileDecidesWhetherTheFolderIsKept() throws Exception {
		// 0.9 differs from the app's version, so the folder is emptied. The second start writes
		// the stale file again with a matching version file, and this time it stays.
		start("0.9");
		assertFalse("another version clears the folder", staleFile().exists());

		start(versionName());
		assertTrue("the same version keeps the folder", staleFile().exists());
	}

	@Test
	public void removedStorageShowsTheErrorDialog() {
		// With storage removed the screen never reaches the game. After two seconds of idle time,
		// the error dialog's exact text is checked.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		MobiMirageglActivity activity = Robolectric.buildActivity(MobiMirageglActivity.class).setup().get();
		GameTestSupport.idle(Duration.ofSeconds(2));
		// the splash keeps showing its drawable
		assertNotNull(((ImageView) activity.findViewById(R.id.splash)).getDrawable());

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertEquals("资源初始化错误，外部存储不存在！", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void backDuringTheSplashAsksWhetherToExit() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final MobiMirageglActivity activity = Robolectric.buildActivity(MobiMirageglActivity.class).setup().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.splash).getVisibility());
		// A true result means the screen consumed the back key.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("您确定退出游戏吗？", shadowOf(dialog).getMessage().toString());
		// the game still comes up behind the dialog
		assertTrue(GameTestSupport.idleUntil(new GameTestSupport.Condition() {
			public boolean holds() {
				return activity.findViewById(R.id.glview).getVisibility() == View.VISIBLE;
			}
		}));
	}

	@Test
	public void platformBridgesAnswerLoginAndPay() throws Exception {
		MobiMirageglActivity activity = Robolectric.buildActivity(MobiMirageglActivity.class).setup().get();
		// The activity's own centre reports the uc flag. A second centre is built by hand around
		// DorvaZoNdSDK, with a main-looper handler and a null last argument. Both must give the
		// engine the same two answers.
		DorvaZoSDKCenter uc = ReflectionHelpers.getField(activity, "sdkCenter");
		assertEquals("uc:ANDROID", uc.getPlatformFlag());
		assertEquals(Arrays.asList("7,9000,null", "8,9010,null"), loginAndPay(uc));

		Handler handler = new Handler(Looper.getMainLooper());
		DorvaZoSDKCenter nd = new DorvaZoSDKCenter(activity, handler, new DorvaZoNdSDK(activity, handler), null);
		assertEquals("nd91:ANDROID", nd.getPlatformFlag());
		assertEquals(Arrays.asList("7,9000,null", "8,9010,null"), loginAndPay(nd));
	}

	/** Calls login then pay as a script does; returns what the script objects received. */
	private static List<String> loginAndPay(DorvaZoSDKCenter centre) {
		// Parameters are pushed one at a time, and endAddParams closes each list before the call
		// that reads it. The first int is the object answered: 7 for login, 8 for pay, with s1 and
		// 60 after it. Each call gets 100 ms of idle time. The messages returned are the ones
		// received by the recorder made for this centre.
		RecordingGLView engine = GameTestSupport.recordEngine();
		centre.setIntParam(7);
		centre.endAddParams();
		centre.OtherPlatformLogin();
		GameTestSupport.idle(Duration.ofMillis(100));
		centre.setIntParam(8);
		centre.setStringParam("s1");
		centre.setIntParam(60);
		centre.endAddParams();
		centre.OtherPlatformPay();
		GameTestSupport.idle(Duration.ofMillis(100));
		return engine.messages;
	}
}
