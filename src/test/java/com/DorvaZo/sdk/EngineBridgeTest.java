/*
 * Robolectric tests that start the game through GameTestSupport and check what the Java side sends
 * to its engine. Keys and messages go through the real GL view, whose native calls print to the
 * process's standard output, so that output is pointed at a file and read back. The other tests
 * ask GameTestSupport for a recording view and read its messages, comma-joined strings that begin
 * with the object and the event. Those messages come from a loopback socket, from local HTTP
 * servers that answer byte ranges, and from the movie view.
 */
package com.DorvaZo.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.DorvaZo.sdk.utils.DorvaZoUtils;
import com.DorvaZo.sdk.view.DorvaZoVideoView;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.net.httpserver.HttpServer;
import com.tencent.tmgp.hsxy.GameTestSupport;
import com.tencent.tmgp.hsxy.GameTestSupport.RecordingGLView;
import com.tencent.tmgp.hsxy.MainActivity;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** What the game hands to its native engine, its sockets, its downloads and its movies. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameTestSupport.LARGE_SCREEN)
public class EngineBridgeTest {

	/** libc, to point the process's fd 1 (where the native engine prints) at a file. */
	public interface LibC extends Library {
		/**
		 * Loaded once, when the interface is first used; the four methods bind to the libc
		 * functions of the same names.
		 */
		LibC C = Native.load("c", LibC.class);
		int dup(int fd);
		int dup2(int fd, int to);
		int close(int fd);
		int creat(String path, int mode);
	}

	private MainActivity activity;
	private DorvaZoGLView gameView;
	/**
	 * Set only when start is asked to record; the keys test leaves it null.
	 */
	private RecordingGLView engine;

	/**
	 * Saves the view the game installed before any recorder is asked for, so restoreView can put
	 * it back.
	 */
	private void start(boolean record) {
		activity = GameTestSupport.startGame();
		gameView = DorvaZoGlobal.ms_c_GLView;
		if (record) {
			engine = GameTestSupport.recordEngine();
		}
	}

	/**
	 * Puts the saved view back into the static field after each test, so the next test does not
	 * inherit what this one left there.
	 */
	@After
	public void restoreView() {
		if (gameView != null) {
			DorvaZoGlobal.ms_c_GLView = gameView;
		}
	}

	@Test
	public void keyAndMessageReachTheEngineInOrderOnTheGlThread() throws Exception {
		start(false);
		final CountDownLatch release = new CountDownLatch(1);
		final String[] glThread = new String[1];
		// Holds the GL thread, so whatever is queued behind this waits for it.
		gameView.queueEvent(() -> {
			glThread[0] = Thread.currentThread().getName();
			try {
				release.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		});
		// Redirects fd 1. dup keeps the real standard output, creat opens the file with mode 0644
		// (owner read-write, others read-only), and dup2 makes fd 1 the file and returns 1 on
		// success. fd is then closed, because fd 1 now holds the file by itself.
		File out = File.createTempFile("engine", ".txt");
		int saved = LibC.C.dup(1);
		int fd = LibC.C.creat(out.getPath(), 0644);
		assertTrue(saved >= 0 && fd >= 0 && LibC.C.dup2(fd, 1) == 1);
		LibC.C.close(fd);
		String calls;
		try {
			// ENTER is key code 66. The engine must print keyEvent(66, 0) for the press, then
			// keyEvent(66, 1) for the release, then the message.
			activity.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
			activity.onKeyUp(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
			gameView.nativeMessage(7, 230, "done");
			// Nothing has reached the engine yet: the calls wait behind the probe on the GL thread.
			assertEquals("", engineCalls(out));
			release.countDown();
			// The message is queued last, so once its line appears the key lines are there too.
			assertTrue(GameTestSupport.idleUntil(() -> engineCalls(out).contains("nativeMessage")));
			calls = engineCalls(out);
		} finally {
			// A second countDown does nothing once the latch is open. It keeps the probe from
			// holding the GL thread for ten seconds when an assertion above has failed.
			release.countDown();
			LibC.C.dup2(saved, 1);
			LibC.C.close(saved);
			out.delete();
		}
		// GLSurfaceView names its render thread GLThread followed by an id, so the probe ran
		// there, and so did everything queued behind it.
		assertTrue(glThread[0], glThread[0].startsWith("GLThread"));
		assertEquals("DorvaZoGlobal.keyEvent(66, 0)\nDorvaZoGlobal.keyEvent(66, 1)\n"
				+ "DorvaZoGlobal.nativeMessage(7, 230, done)\n", calls);
	}

	/** The key and message lines the engine printed into the file. */
	private static String engineCalls(File out) {
		// Reads the whole file on each call and keeps only the matching calls, one per line. Since
		// . stops at a line end, other output is ignored. Checked exceptions are rethrown
		// unchecked so the method can run inside an idleUntil condition.
		try {
			Matcher m = Pattern.compile("DorvaZoGlobal\\.(keyEvent|nativeMessage)\\(.*\\)")
					.matcher(new String(Files.readAllBytes(out.toPath()), "UTF-8"));
			StringBuilder calls = new StringBuilder();
			while (m.find()) {
				calls.append(m.group()).append('\n');
			}
			return calls.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void socketReportsConnectDataInTurnAndClose() throws Exception {
		start(true);
		DorvaZoSocketClient client = DorvaZoGlobal.ms_c_SocketClient;
		// Port 0 takes any free port, with a backlog of 1, on loopback only. The ten-second
		// timeout makes accept fail rather than hang when the client never connects.
		try (ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			server.setSoTimeout(10000);
			client.Connect(31, "127.0.0.1", server.getLocalPort());
			Socket peer = server.accept();
			awaitMessage("31,1,null");
			OutputStream toGame = peer.getOutputStream();
			toGame.write("hello".getBytes("UTF-8"));
			awaitMessage("31,2,hello");
			toGame.write("again".getBytes("UTF-8"));
			// After 300 ms the second chunk is still held back: only one event 2 is out until
			// isReaded acknowledges object 31.
			Thread.sleep(300);
			assertEquals(1, engine.withEvent(2).size());
			client.isReaded(31);
			awaitMessage("31,2,again");
			// Acknowledges "again" as well; closing the peer must then bring event 3 with null
			// data.
			client.isReaded(31);
			peer.close();
			awaitMessage("31,3,null");
			assertEquals(Arrays.asList("31,1,null", "31,2,hello", "31,2,again", "31,3,null"), engine.messages);
		}
	}

	@Test
	public void socketToAClosedPortReportsAnError() throws Exception {
		start(true);
		int port;
		// The server closes when the try ends, so nothing listens on its port and the connect must
		// report event 0.
		try (ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			port = closed.getLocalPort();
		}
		DorvaZoGlobal.ms_c_SocketClient.Connect(32, "127.0.0.1", port);
		awaitMessage("32,0,null");
	}

	private void awaitMessage(String message) {
		// On timeout the failure names the expected message and lists the ones that did arrive.
		boolean arrived = GameTestSupport.idleUntil(() -> engine.messages.contains(message));
		assertTrue(message + " not in " + engine.messages, arrived);
	}

	@Test
	public void downloadReportsStartProgressAndFinish() throws Exception {
		start(true);
		// 3000 bytes split four ways gives ranges of 750: 0-749, 750-1499, 1500-2249 and
		// 2250-2999. The first request has no Range header and is dropped from the list. TreeSet
		// sorts the ranges as strings, so bytes=750-1499 comes last because '7' sorts after '2'.
		byte[] body = body(3000);
		List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
		File file = download("whole.bin", body, true, ranges);
		assertArrayEquals(body, Files.readAllBytes(file.toPath()));
		// The .tmp file the pieces are written into must be gone once the download finishes.
		assertFalse(new File(file.getPath() + ".tmp").exists());
		assertEquals("[bytes=0-749, bytes=1500-2249, bytes=2250-2999, bytes=750-1499]",
				new TreeSet<String>(ranges.subList(1, ranges.size())).toString());
	}

	@Test
	public void downloadWithoutLengthReportsError2() throws Exception {
		start(true);
		download("chunked.bin", body(100), false, new ArrayList<String>());
	}

	@Test
	public void interruptedDownloadFetchesOnlyWhatItsRecordsMiss() throws Exception {
		start(true);
		byte[] body = body(4000);
		byte[] partial = new byte[4000];
		// Per thread, bytes done from the start of its quarter: 1000, 500, 0 and 1000.
		int[] done = {1000, 500, 0, 1000};
		// Copies only each quarter's finished bytes into a 4000-byte file; the rest stays zero.
		for (int i = 0; i < 4; i++) {
			System.arraycopy(body, i * 1000, partial, i * 1000, done[i]);
		}
		File dir = new File(activity.getFilesDir(), "dl");
		dir.mkdirs();
		Files.write(new File(dir, "part.bin.tmp").toPath(), partial);
		// These are the records a resumed download reads: file name, total size, thread count and
		// bytes done per thread. commit writes them before the download starts.
		android.content.SharedPreferences.Editor records = activity
				.getSharedPreferences(DorvaZoGlobal.preferencesName, Context.MODE_PRIVATE).edit()
				.putString("DownloadUrlName", "part.bin").putInt("DownloadSize", 4000).putInt("DownloadNum", 4);
		for (int i = 0; i < 4; i++) {
			records.putInt("DownloadCurrent" + i, done[i]);
		}
		records.commit();
		List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
		File file = download("part.bin", body, true, ranges);
		assertArrayEquals(body, Files.readAllBytes(file.toPath()));
		// Quarters 0 and 3 are complete, quarter 1 lacks 1500-1999 and quarter 2 lacks all of
		// 2000-2999, so only those two ranges are requested. download() still requires the 302
		// reports to add up to all 4000 bytes.
		assertEquals("[bytes=1500-1999, bytes=2000-2999]",
				new TreeSet<String>(ranges.subList(1, ranges.size())).toString());
	}

	@Test
	public void rangeFailingWhileOthersStreamReportsError() throws Exception {
		start(true);
		byte[] body = body(400000);
		CountDownLatch failed = new CountDownLatch(1);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A thread pool lets each range wait on the latch in its own thread. The default executor
		// runs handlers one at a time on the server's own thread, so one waiting range would stall
		// the others.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", exchange -> {
			String range = exchange.getRequestHeaders().getFirst("Range");
			// Strips the prefix and everything from the dash onward, so bytes=100000-199999 gives
			// 100000. A request without Range starts at 0.
			int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=|-.*", ""));
			if (from == 300000) { // the last quarter fails
				exchange.sendResponseHeaders(500, -1);
				exchange.close();
				failed.countDown();
				return;
			}
			// Each quarter of 400000 is 100000 bytes; a request without Range is answered with the
			// whole body.
			int length = range == null ? body.length : 100000;
			exchange.sendResponseHeaders(range == null ? 200 : 206, length);
			try (OutputStream response = exchange.getResponseBody()) {
				response.write(body, from, 10000);
				response.flush();
				failed.await(10, TimeUnit.SECONDS);
				Thread.sleep(300); // the error is being reported while this range still streams
				response.write(body, from + 10000, length - 10000);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		});
		server.start();
		try {
			DorvaZoDownload download = ReflectionHelpers.getField(activity, "download");
			String dir = new File(activity.getFilesDir(), "dl").getPath() + "/";
			download.start(5, "http://127.0.0.1:" + server.getAddress().getPort() + "/files/fail.bin", "fail.bin", dir);
			awaitMessage("5,301,0");
			assertEquals("5,300,400000", engine.messages.get(0));
			assertTrue(engine.withEvent(303).isEmpty());
		} finally {
			server.stop(0);
		}
	}

	/**
	 * Serves body (with its length or chunked) on 127.0.0.1 with Range support, downloads it with
	 * the game's DorvaZoDownload and checks the reports: 300 size, 302s adding up to it, then 303,
	 * or 301 with 2 when there is no length. Range headers asked for are added to ranges.
	 */
	private File download(String name, byte[] body, boolean withLength, List<String> ranges) throws Exception {
		// Each request records its Range header, or the text null when there is none.
		// bytes=750-1499 gives from 750 and to 1499, so 750 bytes are sent with status 206. A
		// length of 0 makes HttpServer send the body chunked, with no Content-Length.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String range = exchange.getRequestHeaders().getFirst("Range");
			ranges.add(String.valueOf(range));
			int from = 0;
			int to = body.length - 1;
			if (range != null) {
				String[] ends = range.substring("bytes=".length()).split("-");
				from = Integer.parseInt(ends[0]);
				to = Integer.parseInt(ends[1]);
			}
			exchange.sendResponseHeaders(range == null ? 200 : 206, withLength ? to - from + 1 : 0);
			try (OutputStream response = exchange.getResponseBody()) {
				response.write(body, from, to - from + 1);
			}
		});
		server.start();
		try {
			DorvaZoDownload download = ReflectionHelpers.getField(activity, "download");
			String dir = new File(activity.getFilesDir(), "dl").getPath() + "/";
			download.start(5, "http://127.0.0.1:" + server.getAddress().getPort() + "/files/" + name, name, dir);
			if (!withLength) {
				awaitMessage("5,301,2");
				assertEquals(Arrays.asList("5,301,2"), engine.messages);
				return null;
			}
			awaitMessage("5,303,null");
			// Gives any report sent after 303 time to arrive, so that the sum and the single-303
			// check would see it.
			Thread.sleep(100);
			assertEquals("5,300," + body.length, engine.messages.get(0));
			int progress = 0;
			// The third field of each 302 report is a byte count; for a 3000-byte body the counts
			// must add up to 3000.
			for (String report : engine.withEvent(302)) {
				progress += Integer.parseInt(report.split(",")[2]);
			}
			assertEquals(body.length, progress);
			assertEquals(Arrays.asList("5,303,null"), engine.withEvent(303));
			assertEquals("null", ranges.get(0));
			return new File(dir, name);
		} finally {
			server.stop(0);
		}
	}

	private static byte[] body(int size) {
		// i*31 alone repeats every 256 bytes, and adding i/256 shifts each block. Byte 0 is 0 and
		// byte 256 is (byte) 7937 = 1, so a piece written at the wrong offset fails the array
		// comparison.
		byte[] body = new byte[size];
		for (int i = 0; i < size; i++) {
			body[i] = (byte) (i * 31 + i / 256);
		}
		return body;
	}

	@Test
	public void stoppingAMovieRemovesItsView() throws Exception {
		start(true);
		DorvaZoTools tools = ReflectionHelpers.getField(activity, "mTool");
		tools.MobiFunPlayMovie(9, "movie/open.mp4", 0);
		GameTestSupport.idle(java.time.Duration.ofMillis(100));
		View movie = null;
		ViewGroup root = DorvaZoUtils.getRootView(activity);
		// Keeps the last DorvaZoVideoView among the root's children. After the stop call it must
		// be out, so indexOfChild gives -1.
		for (int i = 0; i < root.getChildCount(); i++) {
			if (root.getChildAt(i) instanceof DorvaZoVideoView) {
				movie = root.getChildAt(i);
			}
		}
		assertTrue(movie != null && movie.getVisibility() == View.VISIBLE);
		tools.MobiFunStopMovie();
		GameTestSupport.idle(java.time.Duration.ofMillis(100));
		assertEquals(-1, root.indexOfChild(movie));
	}
}
