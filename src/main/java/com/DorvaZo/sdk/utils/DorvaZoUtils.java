/*
 * Static helpers for the SDK's Android side. They set immersive system-UI flags, read traffic,
 * memory and CPU figures, read the app version and manifest meta-data, add and remove views in the
 * activity's content frame or window, look up generated resource ids by reflection, and check
 * whether the app's process is in the foreground. Most helpers keep no state. getCpuUsage does: it
 * stores each /proc/stat reading in the static usage, total and idle fields, so each result covers
 * only the interval since the previous call. The view helpers all reach the content frame through
 * getRootView.
 */
package com.DorvaZo.sdk.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class DorvaZoUtils {
	
	/**
	 * Last percentage computed by getCpuUsage; returned unchanged when reading /proc/stat throws
	 * an IOException.
	 */
	public static float usage = 0;
	/**
	 * total and idle hold the busy and idle jiffy counts from the previous getCpuUsage call. Both
	 * start at 0, so the first call gives an average since boot.
	 */
	public static long total = 0;
	public static long idle = 0;

	/**
	 * Hides the status and navigation bars and lays content out beneath them; the sticky flag lets
	 * a swipe show the bars briefly before they hide again.
	 */
	@SuppressLint("NewApi")
	public static void systemUiVisibility(Activity activity, boolean hasFocus){
		
		if (hasFocus) {
			// Build.VERSION.SDK is a string and is parsed here. The flags apply only on KitKat and
			// up, and passing false does nothing.
			int v = Integer.parseInt(Build.VERSION.SDK);
			if (v >= Build.VERSION_CODES.KITKAT) {
				activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			}
		}
	}
	
	/**
	 * Sets only the hide-navigation flag, through the window attributes rather than the decor
	 * view, and overwrites any other systemUiVisibility bits held there.
	 */
	@SuppressLint("NewApi")
	public static void systemUiVisibility(Activity activity){
		Window window = activity.getWindow();
		WindowManager.LayoutParams attrs = window.getAttributes();
		attrs.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		window.setAttributes(attrs);
	}
	
	//取得网络的总接收量
	public long getTotalRxBytes() {
		
		// Device-wide received bytes in KiB, by integer division, so 1023 bytes gives 0. Returns 0
		// when the counter is unsupported. This is an instance method, unlike most helpers here.
		return TrafficStats.getTotalRxBytes() == TrafficStats.UNSUPPORTED ? 0
				: (TrafficStats.getTotalRxBytes() / 1024);
	}

	// 取得网络的总发射量
	public long getTotalTxBytes() {
		
		// Same as getTotalRxBytes for transmitted bytes.
		return TrafficStats.getTotalTxBytes() == TrafficStats.UNSUPPORTED ? 0
				: (TrafficStats.getTotalTxBytes() / 1024);
	}
	
	// 取得当前uid 程序接收字节
	public static int getUidRxBytes() {
		
		// Bytes received by this app's uid, in KiB and narrowed to int. An unsupported counter
		// returns -1, and -1 / 1024 truncates to 0.
		return (int) (TrafficStats.getUidRxBytes(android.os.Process.myUid()) / 1024);
	}
	
	// 取得当前uid 程序传送字节
	public static int getUidTxBytes() {
		
		return (int) (TrafficStats.getUidTxBytes(android.os.Process.myUid()) / 1024);
	}
	
	/**
	 * Reads only the first line of /proc/stat, the aggregate "cpu" line. Splitting on single
	 * spaces leaves toks[1] empty because of the double space after the label, so toks[2] to
	 * toks[4] are user, nice and system, and toks[5] is idle.
	 */
	public static float getCpuUsage() {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					new FileInputStream("/proc/stat")), 1000);
			String load = reader.readLine();
			reader.close();

			String[] toks = load.split(" ");

			// Busy time counts user, nice and system only; iowait, irq and later columns are
			// ignored.
			long currTotal = Long.parseLong(toks[2]) + Long.parseLong(toks[3])
					+ Long.parseLong(toks[4]);
			long currIdle = Long.parseLong(toks[5]);

			// Example: previous total 1000 and idle 3000, now 1300 and 3700, give deltas of 300
			// and 700, so 300 * 100 / 1000 = 30%. If both deltas are 0, the float division yields
			// NaN.
			usage = (currTotal - total) * 100.0f
					/ ((currTotal - total) + (currIdle - idle));

			// Stored so that the next call measures only the interval after this one.
			total = currTotal;
			idle = currIdle;

		} catch (IOException ex) {
			ex.printStackTrace();
		}

		return usage;
	}
	
	// 程序版本号:
	public static String getVersion(Context mContext) {
		// Result is the manifest versionName, or "" when it is null, empty or the lookup throws.
		String version = "";
		try {
			PackageManager pm = mContext.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);

			version = pi.versionName;
			if (version == null || version.length() <= 0) {
				version = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}
	
	//获得手机mac地址;
	public static String getMacAddress(Context mContext) {
		// Returns the address reported by the current Wi-Fi connection info from the context's
		// WifiManager.
		WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wi = wm.getConnectionInfo();
		return wi.getMacAddress();
	}
	
	public static long getMemoryLeft(Context mContext) {

		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		// Available system memory in KiB; for example, availMem of 536870912 bytes returns 524288.
		return mi.availMem / 1024;
	}
	
	//当前应用程序已使用内存
	public static long getMemoryUse() {
	
        // totalMemory is the heap the VM currently holds, including its free part.
        return Runtime.getRuntime().totalMemory() / 1024; //KB
	}
	
	/**
	 * The view is removed from the activity's content frame; ViewGroup.removeView does nothing for
	 * a view that isn't a child there.
	 */
	public static void removeChildView(Activity activity, View removeView){		
		ViewGroup viewGroup = getRootView(activity);
		viewGroup.removeView(removeView);
		viewGroup.invalidate();
	}
	
	public static ViewGroup getRootView(Activity activity) {
		// android.R.id.content is the frame that holds the layout given to setContentView.
		return (ViewGroup) activity.findViewById(android.R.id.content);
	}

	public static void addRootChildView(Activity activity, View child, WindowManager.LayoutParams params) {
		// With null params the other overload is used, so the parent's default layout params
		// apply.
		if (params == null) {
			addRootChildView(activity, child);
		}
		else {
			ViewGroup viewGroup = getRootView(activity);
			viewGroup.addView(child, params);
			viewGroup.invalidate();
		}
	}
	
	public static void addRootChildView(Activity activity, View child) {
		ViewGroup viewGroup = getRootView(activity);
		viewGroup.addView(child);
		viewGroup.invalidate();
	}
	
	public static void addWindowView(Activity activity, View child) {
		WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		// The view becomes a separate full-screen window, not a child of the content frame, so
		// only removeWindowView, not removeChildView, takes it off.
		windowManager.addView(child, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
	}
	
	public static void removeWindowView(Activity activity, View child) {
		WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		windowManager.removeView(child);
	}
    	
	/**
	 * Looks up packageName + ".R" and its nested classes. For className "drawable" and name
	 * "icon", it matches R$drawable by the part after "$" and reads its static int field icon.
	 * Returns 0 when the class, nested class or field isn't found.
	 */
	public static int getIdByName(Context context, String className, String name) {
		String packageName = context.getPackageName();
		Class r = null;
		int id = 0;
		try {
			r = Class.forName(packageName + ".R");

			Class[] classes = r.getClasses();
			Class desireClass = null;

			for (int i = 0; i < classes.length; ++i) {
				if (classes[i].getName().split("\\$")[1].equals(className)) {
					desireClass = classes[i];

					break;
				}
			}

			// getInt reads a static field, so its object argument has no effect.
			if (desireClass != null)
				id = desireClass.getField(name).getInt(desireClass);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}

		return id;
	}
    
	/**
	 * Bundle.getString also returns null when the key holds a value of another type, such as a
	 * number written in the manifest.
	 */
	public static String getMetaDataStr(Activity activity, String key){

		String result = null;
	    try {
	        ApplicationInfo appInfo = activity.getPackageManager()
	                .getApplicationInfo(activity.getPackageName(),
	                        PackageManager.GET_META_DATA);

	        // A missing key, or no meta-data at all, gives null here, 0 from getInt and false from
	        // getBoolean. Only a missing package is caught and logged.
	        if (appInfo.metaData != null)
	        	result = appInfo.metaData.getString(key);

	    } catch (PackageManager.NameNotFoundException e) {
	    	DorvaZoLog.d(DorvaZoLog.Tag.UTILS, "请检查meta-data 设置: " + key);
	    }
		return result;
	}
	
	/**
	 * Like getMetaDataStr, but getInt returns 0 for a missing key or a value that isn't an int.
	 */
	public static int getMetaDataInt(Activity activity, String key){

		int result = 0;
		try {
			ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), 
			        PackageManager.GET_META_DATA);
			
			if (appInfo.metaData != null)
				result = appInfo.metaData.getInt(key); 
					
		} catch (PackageManager.NameNotFoundException e) {
			
			DorvaZoLog.d(DorvaZoLog.Tag.UTILS, "请检查meta-data 设置: " + key);
		}
		return result;
	}
	
	/**
	 * getBoolean returns false for a missing key or a value that isn't a boolean.
	 */
	public static boolean getMetaDataBoolean(Activity activity, String key){

		boolean result = false;
	    try {
	        ApplicationInfo appInfo = activity.getPackageManager()
	                .getApplicationInfo(activity.getPackageName(),
	                        PackageManager.GET_META_DATA);

	        if (appInfo.metaData != null)
	        	result = appInfo.metaData.getBoolean(key);

	    } catch (PackageManager.NameNotFoundException e) {
	    	DorvaZoLog.d(DorvaZoLog.Tag.UTILS, "请检查meta-data 设置: " + key);
	    }
		return result;
	}

	/**
	 * 判断我们的 app 是否在前台运行
	 */
	public static boolean isAppOnForeground(Activity mActivity) {

		// Matches only a process whose name equals the package name exactly, so a process named
		// with a ":suffix" is not counted, and importance must be exactly IMPORTANCE_FOREGROUND.
		boolean isOnForeground = false; 
        	ActivityManager activityManager = (ActivityManager) mActivity.getApplicationContext().getSystemService(
                Context.ACTIVITY_SERVICE);
        	String packageName = mActivity.getApplicationContext().getPackageName();
 
        	List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        	// A null process list counts as not in the foreground.
        	if (appProcesses == null)
            		return isOnForeground;
 
        	for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            		// The name of the process that this object is associated with.
            	if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                		isOnForeground = true;
                	break;
            	}
        	}
        	return isOnForeground;
    	}
}
