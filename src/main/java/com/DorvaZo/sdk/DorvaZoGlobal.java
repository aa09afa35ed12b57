/*
 * Holds process-wide static state shared across the SDK: references to the GL view and the client
 * objects, screen and stage sizes, project paths, the external-storage work path and a preferences
 * name. It also declares static native entry points for init, frame stepping, lifecycle, input and
 * messages. Other classes read these fields directly; e.g. DorvaZoAssets copies under WORKPATH
 * plus ms_str_ProjectPath, and DorvaZoDownload reports through ms_c_GLView.
 */
package com.DorvaZo.sdk;

import android.annotation.SuppressLint;
import android.os.Environment;

import java.io.File;

@SuppressLint("SdCardPath")
public class DorvaZoGlobal {
	
    // c code point
    public static DorvaZoGLView ms_c_GLView;
    public static DorvaZoAnimated ms_c_Animated;
    public static DorvaZoHttpClient ms_c_HttpClient;
    public static DorvaZoSocketClient ms_c_SocketClient;
    
	// Screen Parameters
	public static int ms_i32_ScreenWidth;
	public static int ms_i32_ScreenHeight;
	public static int ms_i32_ScreenOrientation;
	
	// Flash parameters
	public static String ms_str_ProjectPath;
	public static String ms_str_MainFileName;

	public static native void init(int w, int h);

	public static native void step();

	public static native void onPause();

	public static native void onResume();

	public static native void resume();

	public static native void touchEvent(int action, int pid, int x, int y);

	public static native void keyEvent(int key, int action);

	public static native void nativeMessage(int object, int event, String message);

	public static native void socketMessage(int id, int event, byte[] buffer, int len);
	
    public static boolean ms_b_MustPause = true;
    public static int ms_i32_StageWidth = 0;
    public static int ms_i32_StageHeight = 0;
    public static int ms_i32_MinStageWidth = 0;
    public static int ms_i32_MinStageHeight = 0;
	/**
	 * Computed once at class load; the trailing separator lets callers append relative names
	 * directly, e.g. WORKPATH + "game".
	 */
	public static final String WORKPATH = Environment.getExternalStorageDirectory() + File.separator;
	
	public static int ms_i32_Dpi;
	
	/**
	 * DorvaZoDownload uses this as the SharedPreferences file name for its resume records.
	 */
	public static String preferencesName = "";
}
