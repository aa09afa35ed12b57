/*
 * Robolectric tests of DorvaZoTools on a started MainActivity, each run against a recording
 * engine. They cover alarm-driven notifications, the system-information service with its battery
 * reading, the pause flag cleared by home-key and phone broadcasts, the web view and its reports,
 * and dialogs answering the object that opened them. Clipboard, MD5 and GBK conversion are covered
 * too, along with movie playback, its single end report, tap-to-skip and opening URLs. Statics the
 * game changes are restored after each test.
 */
package com.DorvaZo.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.DorvaZo.sdk.service.DorvaZoInformationService;
import com.DorvaZo.sdk.utils.DorvaZoUtils;
import com.DorvaZo.sdk.view.DorvaZoVideoView;
import com.EvveTor.sdk.baseactivity.DorvaZoBaseGameActivity;
import com.tencent.tmgp.hsxy.GameTestSupport;
import com.tencent.tmgp.hsxy.GameTestSupport.RecordingGLView;
import com.tencent.tmgp.hsxy.MainActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameTestSupport.LARGE_SCREEN)
public class ToolsTest {
	private final DorvaZoGLView savedView = DorvaZoGlobal.ms_c_GLView;
	private final String savedPath = DorvaZoGlobal.ms_str_ProjectPath;
	private MainActivity activity;
	private DorvaZoTools tools;
	private RecordingGLView engine;

	@Before
	public void startGame() throws Exception {
		DorvaZoGlobal.ms_str_ProjectPath = null; // as in a new process: the game sets it
		activity = GameTestSupport.startGame();
		tools = ReflectionHelpers.getField(activity, "mTool");
		engine = GameTestSupport.recordEngine();
	}

	@After
	public void restore() {
		DorvaZoGlobal.ms_c_GLView = savedView;
		DorvaZoGlobal.ms_str_ProjectPath = savedPath;
		// Tests change these flags; they are reset to fixed values, MustPause to true and the
		// service flag to false.
		DorvaZoGlobal.ms_b_MustPause = true;
		DorvaZoBaseGameActivity.mStartedInfomationService = false;
	}

	private void idle() {
		GameTestSupport.idle(Duration.ofSeconds(2));
	}

	/**
	 * Returns the first root child of the type, or null; the movie tests rely on null once the
	 * view is removed.
	 */
	private <T extends View> T child(Class<T> type) {
		ViewGroup root = DorvaZoUtils.getRootView(activity);
		for (int i = 0; i < root.getChildCount(); i++) {
			if (type.isInstance(root.getChildAt(i))) {
				return type.cast(root.getChildAt(i));
			}
		}
		return null;
	}

	@Test
	public void firedAlarmPostsTheNotificationWithTheText() throws Exception {
		tools.Notification(60, "体力已满");
		ScheduledAlarm alarm = shadowOf(activity.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
		// Sixty seconds ahead, less five seconds of slack for the time passed since the call.
		assertTrue(alarm.getTriggerAtMs() >= System.currentTimeMillis() + 55000);
		// Sending the PendingIntent does what the alarm would do when it fires.
		alarm.operation.send();
		idle();

		Notification posted = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		assertEquals("体力已满", shadowOf(posted).getContentText().toString());
		// The title is the app's label, and the content intent opens MainActivity.
		assertEquals(activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString(),
				shadowOf(posted).getContentTitle().toString());
		assertEquals(MainActivity.class.getName(),
				shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void laterNotificationCarriesItsOwnText() throws Exception {
		tools.Notification(60, "体力已满，快来战斗！");
		tools.Notification(120, "限时活动：天宫副本已开启");
		// Whichever alarm comes next once both are set, the posted notification must carry the
		// text given last.
		shadowOf(activity.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation.send();
		idle();

		Notification posted = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		assertEquals("限时活动：天宫副本已开启", shadowOf(posted).getContentText().toString());
	}

	@Test
	public void systemInformationShowsTheBatteryLevelUntilHidden() {
		tools.DorvaZoShowSystemInformation();
		assertEquals(DorvaZoInformationService.class.getName(),
				shadowOf(activity).getNextStartedService().getComponent().getClassName());
		// Level 74 on a scale of 200 is 74/200 = 0.37. It is read back as that fraction and shown
		// as 37% in the floating text.
		activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 74).putExtra(BatteryManager.EXTRA_SCALE, 200));
		idle();
		assertEquals(0.37f, tools.DorvaZoGetBattery(), 0.001f);

		// Robolectric only records the start request, so the service is built and created by hand
		// to get its window.
		ServiceController<DorvaZoInformationService> service =
				Robolectric.buildService(DorvaZoInformationService.class).create();
		idle();
		ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) shadowOf(
				service.get().getSystemService(WindowManager.class));
		TextView floating = null;
		// The overlay is taken as the last TextView among the window manager's views.
		for (View view : windows.getViews()) {
			floating = view instanceof TextView ? (TextView) view : floating;
		}
		assertTrue(floating.getText().toString(), floating.getText().toString().contains("37%"));

		tools.DorvaZoHideSystemInformation();
		assertEquals(DorvaZoInformationService.class.getName(),
				shadowOf(activity).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		assertFalse(windows.getViews().contains(floating));
		assertTrue(shadowOf(activity.getApplication())
				.getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)).isEmpty());
	}

	@Test
	public void homeKeyAndRingingCallClearMustPause() {
		// Neither a recentapps close nor an idle phone state may touch the flag.
		activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
		activity.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
		idle();
		assertTrue(DorvaZoGlobal.ms_b_MustPause);

		activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		idle();
		assertFalse(DorvaZoGlobal.ms_b_MustPause);

		// Set again so that the ringing call has something to clear.
		DorvaZoGlobal.ms_b_MustPause = true;
		activity.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
		idle();
		assertFalse(DorvaZoGlobal.ms_b_MustPause);
	}

	@Test
	public void webViewReportsFinishAndBackClosesIt() {
		tools.openWeb("http://127.0.0.1/notice.html", 7);
		idle();
		WebView web = child(WebView.class);
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals("http://127.0.0.1/notice.html", shadowOf(web).getLastLoadedUrl());
		// The finish callback is called by hand on the view's client; it must report event 215 for
		// object 7.
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://127.0.0.1/notice.html");
		assertEquals(Collections.singletonList("7,215,null"), engine.withEvent(215));

		// Back is consumed while the page is open: it hides the view and reports 218.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		idle();
		assertEquals(View.GONE, web.getVisibility());
		assertEquals(Collections.singletonList("7,218,null"), engine.withEvent(218));
	}

	@Test
	public void dialogButtonsReportTheirIndex() {
		// Clicks go positive, neutral, negative in turn, and must report indexes 0, 1 and 2.
		int[] buttons = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE};
		for (int i = 0; i < 3; i++) {
			tools.showDialog(9, "标题", "内容", new String[] {"a", "b", "c"});
			idle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			dialog.getButton(buttons[i]).performClick();
			idle();
			assertFalse(dialog.isShowing());
			// A new dialog is shown each turn, so the i-th report with event 200 belongs to the
			// i-th click.
			assertEquals("9,200," + i, engine.withEvent(200).get(i));
		}
	}

	@Test
	public void eachOfTwoDialogsAnswersItsOwnObject() {
		tools.showDialog(31, "提示", "内容", new String[] {"好的"});
		idle();
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		tools.showDialog(32, "提示", "内容", new String[] {"确定"});
		idle();
		// The first dialog is clicked after the second is shown, and only object 31 may be
		// answered.
		first.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Collections.singletonList("31,200,0"), engine.withEvent(200));
	}

	@Test
	public void clipboardKeepsWhatWasWritten() {
		tools.writeClipboard("邀请码 A1");
		assertEquals("邀请码 A1", tools.readClipboard());
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("邀请码 A1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void md5AndGetMd5GiveTheKnownDigest() {
		// The well-known MD5 of abc in lowercase hex, expected from both methods.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", DorvaZoTools.md5("abc"));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", DorvaZoTools.getMD5("abc"));
	}

	@Test
	public void gbkConvertsToUtf16AndBack() {
		// In GBK each Chinese character takes 2 bytes and each ASCII letter 1, so 7 bytes hold 5
		// UTF-16 chars. Converting back only the first 2 chars gives the first 4 bytes.
		byte[] gbk = "中文abc".getBytes(Charset.forName("GBK"));
		assertEquals(5, tools.multiByteToU16Len(gbk));
		char[] u16 = tools.multiByteToU16(gbk);
		assertArrayEquals("中文abc".toCharArray(), u16);
		assertEquals(7, tools.u16ToMultiByteLen(u16, 5));
		assertArrayEquals(gbk, tools.u16ToMultiByte(u16, 5));
		assertArrayEquals(Arrays.copyOf(gbk, 4), tools.u16ToMultiByte(u16, 2));
	}

	/**
	 * Puts a one-second intro.mp4 on external storage, under the game's project path; players
	 * refuse calls in a wrong state as a device's do.
	 */
	private static void putMovie() throws Exception {
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(InvalidStateBehavior.EMULATE));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File movie = new File(Environment.getExternalStorageDirectory(), "hsxy/intro.mp4");
		movie.getParentFile().mkdirs();
		movie.createNewFile();
		// MediaInfo(1000, 0) registers the empty file, under its absolute path, as a 1000 ms movie
		// with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(movie.getAbsolutePath()),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** Gives the movie view its surface, as the system does once the view is shown. */
	private static void showSurface(DorvaZoVideoView video) {
		video.surfaceCreated(video.getHolder());
		// 854 by 480 is a landscape surface; the rotation test later sends the same surface as 480
		// by 854.
		video.surfaceChanged(video.getHolder(), 0, 854, 480);
	}

	private DorvaZoVideoView playMovie(int object) throws Exception {
		putMovie();
		tools.MobiFunPlayMovie(object, "intro.mp4", 0);
		idle();
		DorvaZoVideoView video = child(DorvaZoVideoView.class);
		assertEquals(View.VISIBLE, video.getVisibility());
		// The view must be registered on its own holder before the surface is handed over.
		assertTrue(shadowOf(video).getFakeSurfaceHolder().getCallbacks().contains(video));
		showSurface(video);
		GameTestSupport.idle(Duration.ofMillis(100)); // prepared and playing
		return video;
	}

	@Test
	public void movieShowsItsViewAndReportsItsEnd() throws Exception {
		playMovie(11);
		// 100 ms into a 1000 ms movie no end is reported yet; two more seconds of idle time pass
		// its end.
		assertTrue(engine.withEvent(230).isEmpty());
		idle();

		assertEquals(Collections.singletonList("11,230,null"), engine.withEvent(230));
		assertNull(child(DorvaZoVideoView.class));
	}

	@Test
	public void movieReportsItsEndOnceWhateverItsSurfaceDoes() throws Exception {
		DorvaZoVideoView video = playMovie(12);
		// A size change during play must not end the movie or report anything.
		video.surfaceChanged(video.getHolder(), 0, 480, 854); // turned while playing
		assertTrue(engine.withEvent(230).isEmpty());
		idle();
		assertEquals(Collections.singletonList("12,230,null"), engine.withEvent(230));

		// the removed view's surface goes, and comes back
		video.surfaceDestroyed(video.getHolder());
		showSurface(video);
		// Still one report: the returning surface must not end object 12 a second time.
		assertEquals(Collections.singletonList("12,230,null"), engine.withEvent(230));
	}

	@Test
	public void tapSkipsTheMovieForTheObjectLastSet() throws Exception {
		DorvaZoVideoView video = playMovie(13);
		// setInfo replaces the object, so the tap answers 14, not 13, at once and removes the
		// view.
		video.setInfo("intro.mp4", 14);
		video.performClick();
		assertEquals(Collections.singletonList("14,230,null"), engine.withEvent(230));
		assertNull(child(DorvaZoVideoView.class));
	}

	@Test
	public void movieViewFromALayoutPlaysWhatSetInfoNames() throws Exception {
		putMovie();
		// Built with an attribute set, as layout inflation would, rather than through
		// MobiFunPlayMovie; setInfo alone names the file and the object.
		DorvaZoVideoView video = new DorvaZoVideoView(activity, Robolectric.buildAttributeSet().build());
		DorvaZoUtils.addRootChildView(activity, video);
		video.setInfo("intro.mp4", 15);
		showSurface(video);
		idle();
		assertEquals(Collections.singletonList("15,230,null"), engine.withEvent(230));
		assertNull(child(DorvaZoVideoView.class));
	}

	@Test
	public void openUrlViewsAUrlAndNothingForAnEmptyOne() {
		tools.openUrl("http://127.0.0.1/notice.html");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1/notice.html", view.getDataString());

		// The earlier intent was already taken from the queue, so null here means the empty URL
		// started nothing.
		tools.openUrl("");
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
