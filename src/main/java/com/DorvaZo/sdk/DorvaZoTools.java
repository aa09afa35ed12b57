/*
 * Bridges a native game layer to Android services: an embedded WebView, dialogs, APK downloads,
 * alarms, clipboard, device and network queries, analytics events, GBK/UTF-16 conversion and a
 * video overlay. The constructor builds the WebView and clipboard handle, calls the native
 * ToolInitJni, and prepares a static battery receiver and its filter; finalize calls
 * ToolUninitJni. Web and dialog events flow back through DorvaZoGlobal.ms_c_GLView.nativeMessage,
 * tagged with the caller's object id and one of the private message codes. UI work goes to the
 * main thread through runOnUiThread or through mHandler, which is bound to the looper of whichever
 * thread constructs this object.
 */
package com.DorvaZo.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.DorvaZo.sdk.reciver.DorvaZoBatteryReceiver;
import com.DorvaZo.sdk.utils.DorvaZoLog;
import com.DorvaZo.sdk.utils.DorvaZoLog.Tag;
import com.DorvaZo.sdk.utils.DorvaZoUtils;
import com.DorvaZo.sdk.view.DorvaZoVideoView;
import com.EvveTor.sdk.baseactivity.DorvaZoBaseGameActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Properties;

public class DorvaZoTools {
	/**
	 * Values returned by getNetworkType; every TYPE_MOBILE connection is reported as 16, whatever
	 * the mobile technology.
	 */
	public static final int NET_TYPE_NONE = 0;
	public static final int NET_TYPE_WIFI = 1;
	public static final int NET_TYPE_GPRS = 16;
	
	/**
	 * Message codes sent to nativeMessage for a finished page, a load error, a redirect and a
	 * WebView close; POP_BUTTON_CLICK is used by showDialog's buttons.
	 */
	private static final int WEBVIEW_FINISH = 215;
	private static final int WEBVIEW_FAIL=216;
	private static final int WEBVIEW_REDIRECT=217;
	private static final int WEBVIEW_CLOSE=218;
	private static final int POP_BUTTON_CLICK=200;
	
	/**
	 * Set on the UI thread in openWeb but cleared on the calling thread in closeWeb; webViewBack
	 * acts only while it is true.
	 */
	private boolean isWebViewOpen = false;
	private ViewGroup mViewGroup;
	private WebView mWebView;
	private Activity mContext;
	/**
	 * Created at field initialisation, so it posts to the constructing thread's looper; the
	 * dialogs in showDialog and downloadApk are shown on that thread.
	 */
	private Handler mHandler=new Handler();

	// 剪切板
	private ClipboardManager mClipboard;
	/**
	 * Records that mWebView is already attached to the root view, so later openWeb calls only
	 * reshow and reload it instead of adding it again.
	 */
	private boolean addedWebview = false;
	/**
	 * Object id of the latest openWeb caller; every WebView event and the close message are
	 * reported with it, so only one caller is tracked at a time.
	 */
	private int objectWeb;

	@SuppressLint("SetJavaScriptEnabled")
	public DorvaZoTools(Activity context, ViewGroup main) {
		mContext = context;
		mViewGroup = main;
		mWebView = new WebView(mContext);
		mWebView.setWebViewClient(new MyWebViewClient());
		final WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
			webSettings.setBuiltInZoomControls(true);

		mClipboard = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		ToolInitJni();
		// The receiver is static and replaced by each new instance, so getBatteryReceiver returns
		// the one built by the most recent constructor.
		receiver = new DorvaZoBatteryReceiver();
		filter = new IntentFilter();
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
	}

	private static DorvaZoBatteryReceiver receiver = null;

	public static DorvaZoBatteryReceiver getBatteryReceiver() {
		return receiver;
	}

	private IntentFilter filter;

	@SuppressLint("DefaultLocale")
	public static int getNetworkType(Context context) {
		int netType = NET_TYPE_NONE;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo == null) {
			return netType;
		}
		int nType = networkInfo.getType();
		if (nType == ConnectivityManager.TYPE_MOBILE) {
			netType = NET_TYPE_GPRS;
		} else if (nType == ConnectivityManager.TYPE_WIFI) {
			netType = NET_TYPE_WIFI;
		}
		return netType;
	}

	/**
	 * Guards both directions, since unregisterReceiver throws IllegalArgumentException for a
	 * receiver that is not registered.
	 */
	private boolean registed = false;

	public void registBatteryReceiver() {
		if (!registed) {
			mContext.registerReceiver(receiver, filter);
		}
		registed = true;
	}

	public void unRegistBatteryReceiver() {
		if (registed) {
			mContext.unregisterReceiver(receiver);
		}
		registed = false;
	}

	@Override
	protected void finalize() {
		ToolUninitJni();
	}

	/**
	 * The object id is stored before the UI work is queued, so page callbacks report to the new
	 * caller. On first use the WebView is sized to fill its parent and added to the root; later it
	 * is only made visible again, because closeWeb hides it with GONE rather than removing it.
	 */
	public void openWeb(final String url, int objectId) {
		objectWeb=objectId;
		if (addedWebview) {
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mWebView.setVisibility(View.VISIBLE);
					mWebView.loadUrl(url);
					isWebViewOpen = true;
					addedWebview = true;
				}
			});
		} else {
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mWebView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
					DorvaZoUtils.addRootChildView(mContext,mWebView);
					mWebView.loadUrl(url);
					isWebViewOpen = true;
					addedWebview = true;
				}
			});
		}

	}

	/**
	 * Only hides the view, so addedWebview stays true; the flag is cleared at once on the calling
	 * thread while the visibility change waits for the UI thread.
	 */
	public void closeWeb() {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mWebView.setVisibility(View.GONE);
			}
		});
		isWebViewOpen = false;
	}

	/**
	 * Returns true whenever the WebView is open and false otherwise. With history it goes back one
	 * page; with none it sends WEBVIEW_CLOSE for objectWeb and then hides the view.
	 */
	public boolean webViewBack() {
		boolean res = false;
		if (isWebViewOpen) {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				DorvaZoGlobal.ms_c_GLView.nativeMessage(objectWeb, WEBVIEW_CLOSE, null);
				closeWeb();
			}
			res = true;
		}
		return res;
	}

	public void openUrl(String url) {
		DorvaZoLog.d(Tag.TOOL, "openUrl:" + url);
		// Null, empty or whitespace-only URLs are ignored; otherwise startActivity throws
		// ActivityNotFoundException if no app handles the URI.
		if (url != null && !url.trim().isEmpty()) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			mContext.startActivity(intent);
		}
	}

	/**
	 * On Wi-Fi the download starts at once, restricted to Wi-Fi. Otherwise a non-cancelable dialog
	 * offers to continue on Wi-Fi or mobile, or to queue it for Wi-Fi only; both choices end in
	 * goDownloadManager.
	 */
	private void downloadApk(final Uri uri, final String name) {
		DorvaZoLog.d(Tag.TOOL, "downloadApk:" + name+" Uri:"+uri.toString());
		if (getNetworkType(mContext) == NET_TYPE_WIFI) {
			goDownloadManager(Request.NETWORK_WIFI, uri, name);
		} else {
			final AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
			builder.setCancelable(false);
			builder.setTitle("提示!");
			builder.setMessage("亲~没有在wifi下,是否继续下载?");
			builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					goDownloadManager(Request.NETWORK_WIFI | Request.NETWORK_MOBILE, uri, name);
				}
			});
			builder.setNegativeButton("wifi下,自动下载", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					goDownloadManager(Request.NETWORK_WIFI, uri, name);
				}
			});
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					builder.show();
				}
			});
		}
	}

	/**
	 * Tracks one pending download in download.property on external storage, under the keys
	 * download (the DownloadManager id), file and downloaded. If a recorded entry has a downloaded
	 * path that exists, the installer is launched for it and nothing new is queued; otherwise the
	 * recorded id is removed from DownloadManager and the keys are dropped before a new request is
	 * enqueued and recorded.
	 */
	private void goDownloadManager(int netWorkType, Uri uri, String name) {
		DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/" + name);
		File pro = new File(Environment.getExternalStorageDirectory() + "/Android/download.property");
		Properties properties = new Properties();
		if (pro.exists()) {
			try (FileInputStream in = new FileInputStream(pro)) {
				properties.load(in);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A single space marks a missing key, so a file without a download entry skips
			// straight to enqueuing.
			String download = properties.getProperty("download", " ");
			String downloaded = properties.getProperty("downloaded", " ");

			// a download was recorded earlier: install it if finished, otherwise drop it
			if (!download.equals(" ")) {
				File apk = new File(downloaded);
				if (!downloaded.equals(" ") && apk.exists()) {
					Intent installIntent = new Intent(Intent.ACTION_VIEW);  
					installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					installIntent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");  
					mContext.startActivity(installIntent);
					return;
				} else {
					// Long.parseLong throws NumberFormatException if the stored id is not numeric;
					// nothing here catches it.
					downloadManager.remove(Long.parseLong(download));
					file.deleteOnExit();
					properties.remove("download");
					properties.remove("file");
					properties.remove("downloaded");
				}
			}
		} else {
			try {
				// Creates an empty property file so the later store has a target; loading it right
				// away yields no keys.
				pro.createNewFile();
				try (FileInputStream in = new FileInputStream(pro)) {
					properties.load(in);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Limited to the network types passed in, saved to Download/<name> on external storage,
		// with the app label as its title.
		Request req = new Request(uri);
		req.setAllowedNetworkTypes(netWorkType);
		req.setDestinationUri(Uri.fromFile(file));
		req.setDescription("下载完成后,请到sd卡的Download文件夹点击" + name + "进行安装!");
		req.setTitle(mContext.getApplicationInfo().loadLabel(mContext.getPackageManager()));

		// The enqueued id is written back so the next call can find this download and either
		// install or replace it.
		long download_id = downloadManager.enqueue(req);
		properties.setProperty("download", download_id + "");
		properties.setProperty("file", file.getAbsolutePath());
		try (FileOutputStream out = new FileOutputStream(pro)) {
			properties.store(out, "tool");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void removeCookies(String url) {
		synCookies(mContext, url);
	}

	/**
	 * Removes session cookies from the shared CookieManager, sets an empty cookie string for url,
	 * then flushes through CookieSyncManager, whose createInstance has to run before getInstance.
	 */
	public static void synCookies(Context context, String url) {
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.removeSessionCookie();
		cookieManager.setCookie(url, "");
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * Schedules a one-shot RTC_WAKEUP alarm time seconds ahead that broadcasts to
	 * DorvaZoNotiRecevier with text in the extras. Request code 0 with FLAG_UPDATE_CURRENT reuses
	 * one PendingIntent, so each call replaces the previous alarm and its text.
	 */
	public void Notification(int time, String text) {
		DorvaZoLog.d(Tag.TOOL, "Notification time+: " + time + " text: " + text);
		AlarmManager am = (AlarmManager) mContext
				.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(mContext, DorvaZoNotiRecevier.class);
		Bundle bundle = new Bundle();
		bundle.putString("text", text);
		i.putExtras(bundle);
		PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		// time*1000 is int arithmetic, so it overflows beyond 2147483 seconds, about 24.8 days,
		// before being added to the long timestamp.
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+time*1000, pi);
	}

	/**
	 * Joins device id, Wi-Fi MAC, ANDROID_ID and serial, each replaced by 0 when null, and returns
	 * the MD5 hex of that string; with no device id the input starts DEVICE:0;_wifi:. getDeviceId
	 * throws SecurityException without phone-state permission.
	 */
	public String getMacAddress() {
		String id="DEVICE:";
		TelephonyManager tm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);

		String DEVICE_ID = tm.getDeviceId();
		WifiManager wm = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wi = wm.getConnectionInfo();
		String wifiMac = wi.getMacAddress();

		tm.getSimSerialNumber();
		String ANDROID_ID = Settings.System.getString(
				mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		String SerialNumber = android.os.Build.SERIAL;
		if (DEVICE_ID != null) {
			id+=(DEVICE_ID);
		}else {
			id+=("0");
		}
		if (wifiMac != null) {
			id+=(";_wifi:"+wifiMac);
		}else {
			id+=(";_wifi:0");
		}
		if (ANDROID_ID != null) {
			id+=(";_android:"+ANDROID_ID);
		}else {
			id+=(";_android:0");
		}
		if (SerialNumber != null) {
			id+=(";_serial:"+SerialNumber);
		}else {
			id+=(";_serial:0");
		}
		String result=md5(id);
		DorvaZoLog.d(Tag.TOOL, "MacAddress:"+id+" md5:"+result);
		return result;
	}

	/**
	 * Hashes the UTF-8 bytes into 32 lowercase hex digits, padding each byte below 0x10 with a
	 * leading 0, so 0x0a becomes 0a. Any exception, including a null string, yields the literal 0.
	 */
	public static String md5(String string) {
		byte[] hash;
		try {
			hash = MessageDigest.getInstance("MD5").digest(
					string.getBytes("UTF-8"));
		} catch (Exception e) {
			return "0";
		}

		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			if ((b & 0xFF) < 0x10)
				hex.append("0");
			hex.append(Integer.toHexString(b & 0xFF));
		}

		return hex.toString();
	}

	/**
	 * Same hex output as md5 but hashes bytes in the platform default charset; it returns null if
	 * MD5 is unavailable and throws on a null val.
	 */
	public static String getMD5(String val) {
		String s = null;
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(val.getBytes());
			byte[] tmp = md.digest();

			char str[] = new char[16 * 2];
			int k = 0;
			for (int i = 0; i < 16; i++) {
				byte byte0 = tmp[i];
				// byte0 is widened to a signed int before the shift, so the & 0xf keeps each index
				// within 0..15; the byte 0xAB yields a then b.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			s = new String(str);

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * A different scale from getNetworkType: 0 for no network, 1 when the type name is wifi, 2 for
	 * every other type, including ethernet.
	 */
	public int getNetStatus() {
		ConnectivityManager cm;
		cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null)
			return 0;
		String name = ni.getTypeName().toLowerCase();
		if (name.equals("wifi"))
			return 1;
		else
			return 2;
	}

	public int getMemoryLeft() {
		return (int) DorvaZoUtils.getMemoryLeft(mContext);
	}

	public int getMemoryUse() {
		return (int) DorvaZoUtils.getMemoryUse();
	}

	@SuppressLint("SdCardPath")
	public int getDeviceLeft() {
		File path = new File(Environment.getExternalStorageDirectory()
				+ File.separator);
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return (int) ((availableBlocks * blockSize) >> 10);
	}

	/**
	 * Returns versionName, or an empty string if it is null or empty or the package lookup throws.
	 */
	public String getVersion() {
		try {
			PackageManager manager = mContext.getPackageManager();
			PackageInfo info = manager.getPackageInfo(
					mContext.getPackageName(), 0);
			String version = info.versionName;
			if (version == null || version.length() <= 0) {
				return "";
			} else {
				return version;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Returns an empty string when the clipboard holds no text.
	 */
	public String readClipboard() {
		String text = "";
		CharSequence orig = mClipboard.getText();
		if (orig != null) {
			text = orig.toString();
		}
		return text;
	}

	public void writeClipboard(String str) {
		mClipboard.setText(str);
	}

	public void customEvent(String id, String label) {
		DorvaZoLog.d(Tag.UMENG, "tool customEvent");
		MobclickAgent.onEvent(mContext, id, label);
	}

	/**
	 * Begin and end calls with the same id form one timed event pair in MobclickAgent.
	 */
	public void customBeginEvent(String id) {
		DorvaZoLog.d(Tag.UMENG, "tool customBeginEvent");
		MobclickAgent.onEventBegin(mContext, id);
	}

	public void customEndEvent(String id) {
		DorvaZoLog.d(Tag.UMENG, "tool customEndEvent");
		MobclickAgent.onEventEnd(mContext, id);
	}

	public String getConfigParams(String key) {
		DorvaZoLog.d(Tag.UMENG, "tool getConfigParams");
		MobclickAgent.updateOnlineConfig(mContext);
		return MobclickAgent.getConfigParams(mContext, key);
	}

	/**
	 * Gives language_country such as en_US; a locale with no country yields a trailing underscore,
	 * as in en_.
	 */
	public String localLanguage() {
		return Locale.getDefault().getLanguage() + "_"
				+ Locale.getDefault().getCountry();
	}

	/**
	 * Forwards WebView events to nativeMessage tagged with objectWeb: FINISH for each finished
	 * page, FAIL with the error code and description, REDIRECT with the new url.
	 */
	class MyWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			DorvaZoLog.d(Tag.TOOL, "onPageFinished:" + url);
			DorvaZoGlobal.ms_c_GLView.nativeMessage(objectWeb, WEBVIEW_FINISH, null);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			DorvaZoLog.d(Tag.TOOL, "onReceivedError:" + errorCode + description+failingUrl);
			DorvaZoGlobal.ms_c_GLView.nativeMessage(objectWeb, WEBVIEW_FAIL, "ErrorCode="+errorCode+",Error="+description);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			DorvaZoLog.d(Tag.TOOL, "shouldOverrideUrlLoading:" + url);
			// After reporting, it loads url in this same view and returns true, so every link
			// stays inside the embedded WebView instead of opening another app.
			DorvaZoGlobal.ms_c_GLView.nativeMessage(objectWeb, WEBVIEW_REDIRECT, url);
			view.loadUrl(url);
			return true;
		}
	}

	/**
	 * Builds a non-cancelable dialog whose buttons come from button in order: positive, neutral,
	 * negative. A click reports POP_BUTTON_CLICK to objectId with the index as a string, 0, 1 or
	 * 2; entries past three are ignored, an empty array gives a dialog the user cannot close, and
	 * a null array throws.
	 */
	public void showDialog(final int objectId, final String title,
			final String msg, final String[] button) {

		final Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(msg);
		builder.setTitle(title);
		builder.setCancelable(false);
		
		if (button.length>=1) {
			builder.setPositiveButton(button[0],
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface,
								int i) {
							dialogInterface.dismiss();
							DorvaZoGlobal.ms_c_GLView.nativeMessage(objectId, POP_BUTTON_CLICK,0+"");
					}
					});
		}
		if (button.length>=2) {
			builder.setNeutralButton(button[1],
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface,
								int i) {
							dialogInterface.dismiss();
							DorvaZoGlobal.ms_c_GLView.nativeMessage(objectId, POP_BUTTON_CLICK,1+"");
						}
					});
		}
		if (button.length>=3) {
			builder.setNegativeButton(button[2],
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface,
								int i) {
							dialogInterface.dismiss();
							DorvaZoGlobal.ms_c_GLView.nativeMessage(objectId, POP_BUTTON_CLICK,2+"");
						}
					});
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				builder.create().show();
			}
		});
	}

	/**
	 * Finishes only the hosting activity; the process keeps running.
	 */
	public void exit() {
		mContext.finish();
	}

	/**
	 * Decodes the bytes as GBK and returns the count of UTF-16 chars; the round trip through
	 * UTF-16 bytes returns the same string, so two GBK bytes for one Chinese character give 1.
	 */
	public int multiByteToU16Len(byte[] gbkArray) {
		String str = new String(gbkArray, Charset.forName("GBK"));  
	    byte[] newArray = str.getBytes(Charset.forName("UTF-16"));
	    String str2=new String(newArray, Charset.forName("UTF-16"));
	    char[] cArray=str2.toCharArray();
	    
		return cArray.length;
	}
	/**
	 * Same decoding as multiByteToU16Len, returning the chars; malformed GBK sequences become
	 * replacement characters.
	 */
	public char[] multiByteToU16(byte[] gbkArray) {
		String str = new String(gbkArray, Charset.forName("GBK"));  
	    byte[] newArray = str.getBytes(Charset.forName("UTF-16"));
	    String str2=new String(newArray, Charset.forName("UTF-16"));
		return str2.toCharArray();
	}
	
	/**
	 * Encodes the first cnt chars as GBK and returns the byte count; a cnt past the array length
	 * throws IndexOutOfBoundsException, and characters GBK cannot encode are replaced.
	 */
	public int u16ToMultiByteLen(char[] u16array,int cnt) {
		String str = new String(u16array,0,cnt);  
	    byte[] gbkArray = str.getBytes(Charset.forName("GBK"));  
		return gbkArray.length;
	}
	/**
	 * Returns the bytes whose count u16ToMultiByteLen reports for the same input.
	 */
	public byte[] u16ToMultiByte(char[] u16array,int cnt) {
		String str = new String(u16array,0,cnt);
		byte[] gbkArray = str.getBytes(Charset.forName("GBK"));  
		return gbkArray;
	}
	public native void ToolInitJni();

	public native void ToolUninitJni();
	
	/**
	 * Casts the host to DorvaZoBaseGameActivity, so any other activity throws ClassCastException.
	 * Registers the battery receiver, starts the shared information service and sets the static
	 * flag that DorvaZoHideSystemInformation checks.
	 */
	public void DorvaZoShowSystemInformation(){
		DorvaZoBaseGameActivity activity=(DorvaZoBaseGameActivity) mContext;
		this.registBatteryReceiver();
		activity.startService(DorvaZoBaseGameActivity.mInformationService);
		DorvaZoBaseGameActivity.mStartedInfomationService=true;
	}
	/**
	 * Stops the service only when the flag says it was started, then clears the flag and
	 * unregisters the receiver; both steps are guarded, so a second call does nothing more.
	 */
	public void DorvaZoHideSystemInformation(){
		DorvaZoBaseGameActivity activity=(DorvaZoBaseGameActivity) mContext;
		if (DorvaZoBaseGameActivity.mStartedInfomationService) {
			activity.stopService(DorvaZoBaseGameActivity.mInformationService);
		}
		DorvaZoBaseGameActivity.mStartedInfomationService=false;
		this.unRegistBatteryReceiver();
	}
	/**
	 * Divides the static receiver's level by 100, so 85 gives 0.85; before any instance is
	 * constructed the receiver is null and this throws.
	 */
	public float DorvaZoGetBattery(){
		return DorvaZoTools.getBatteryReceiver().getBatteryLevel()/100.0f;
	}
	/**
	 * Divides the CPU usage by 100, so 40 gives 0.4.
	 */
	public float DorvaZoGetCPUUtilization(){
		return  DorvaZoUtils.getCpuUsage()/100.0f;
	}
	private byte[] bytes;
	
	private DorvaZoVideoView videoView;
	/**
	 * Each call builds a new full-size DorvaZoVideoView and adds it to the root view; videoView
	 * keeps only the latest one, which is the one MobiFunStopMovie removes.
	 */
	public void MobiFunPlayMovie(final int eventDispatcher,final String name,int loop){
		DorvaZoLog.d(DorvaZoLog.Tag.TOOL, "video path:"+name);
		mContext.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				videoView=new DorvaZoVideoView(mContext, name,eventDispatcher);
				videoView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				SurfaceHolder holder = videoView.getHolder();   
				holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);    
				// The view receives its own surface callbacks; setZOrderOnTop puts the surface
				// above the window, and the TRANSPARENT format lets content beneath show wherever
				// the video does not draw.
				holder.addCallback(videoView);    
				holder.setFormat(PixelFormat.TRANSPARENT);    
				videoView.setZOrderOnTop(true);
				DorvaZoUtils.addRootChildView(mContext, videoView);
				videoView.setVisibility(View.VISIBLE);
			}
		});
	}
	
	public void MobiFunStopMovie(){
		DorvaZoLog.d(DorvaZoLog.Tag.TOOL, "video MobiFunStopMovie");
		mContext.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Only a visible view is removed, so a second stop call finds it GONE and does
				// nothing.
				if (videoView!=null && videoView.getVisibility()==View.VISIBLE) {
					videoView.setVisibility(View.GONE);
					DorvaZoUtils.removeChildView(mContext, videoView);
				}
			}
		});
	}
}
