/*
 * Base Android activity that starts a native-backed game and routes lifecycle, key and error
 * events to it. onCreate loads config.properties from the assets, takes a full wake lock and
 * registers a home and phone watcher; a subclass then calls enterGame, which checks the screen
 * size, shows the splash and creates the SDK center. The shared handler drives the rest: a message
 * with what 1 runs goRunGame, which keeps the splash up for at least logoMinTime before creating
 * the helper classes and showing the GL view. Any negative what shows an error dialog whose only
 * button kills the process. Several objects are published through static fields of the global
 * class so that other code can reach them.
 */
package com.EvveTor.sdk.baseactivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.DorvaZo.sdk.DorvaZoAnimated;
import com.DorvaZo.sdk.DorvaZoDownload;
import com.DorvaZo.sdk.DorvaZoFont;
import com.DorvaZo.sdk.DorvaZoGLView;
import com.DorvaZo.sdk.DorvaZoGlobal;
import com.DorvaZo.sdk.DorvaZoHttpClient;
import com.DorvaZo.sdk.DorvaZoInput;
import com.DorvaZo.sdk.DorvaZoMediaClient;
import com.DorvaZo.sdk.DorvaZoSocketClient;
import com.DorvaZo.sdk.DorvaZoTools;
import com.DorvaZo.sdk.DorvaZoUnzip;
import com.DorvaZo.sdk.platform.DorvaZoSDKCenter;
import com.DorvaZo.sdk.platform.impl.DorvaZoSDK;
import com.DorvaZo.sdk.reciver.DorvaZoHomeAndPhoneWatcher;
import com.DorvaZo.sdk.service.DorvaZoInformationService;
import com.DorvaZo.sdk.utils.DorvaZoLog;
import com.DorvaZo.sdk.utils.DorvaZoLog.Tag;
import com.DorvaZo.sdk.utils.DorvaZoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Registers itself as both the home-key and the phone-call listener of the watcher created in
 * onCreate.
 */
public class DorvaZoBaseGameActivity extends Activity implements DorvaZoHomeAndPhoneWatcher.OnHome,
		DorvaZoHomeAndPhoneWatcher.OnPhoneCall {
	/**
	 * Built in onCreate; initClasses starts it and unbindMessageService stops it, and both do so
	 * only when mStartedInfomationService is set.
	 */
	public static Intent mInformationService;
	//绑定服务
		public static ServiceConnection conn = null;
	  /**
	   * True means there is no binding to release. setServiceStatus(false) marks conn as bound,
	   * and unbindMessageService sets it back to true, so each binding is unbound at most once.
	   */
	  private static boolean unbindService = true;
		
		/**
		 * Set only by initClasses when the DEBUG property is true; onStart, onStop and
		 * unbindMessageService check it before touching the information service or its float view.
		 */
		public static boolean mStartedInfomationService = false;
			
	protected DorvaZoGLView mView;
	protected ImageView splash;
	protected ImageView mAnimated;
	protected EditText mEdit;
	protected DorvaZoInput input;
	protected DorvaZoTools mTool;
	protected DorvaZoMediaClient mMedia;
	protected ViewGroup viewGroup;
	protected DorvaZoDownload download;
	protected DorvaZoUnzip unzip;
	protected DorvaZoFont font;
	protected DorvaZoSDKCenter sdkCenter;
	/**
	 * Taken when the splash is shown; goRunGame measures how long the splash has been up against
	 * this value.
	 */
	protected long startTime;
	
	protected Properties properties ;
	protected long logoMinTime = 1 * 1000; // Logo 1 秒
	private PowerManager.WakeLock wakeLock; // 唤醒锁
	private boolean isAppForeground = true; // 应用是否在前台
	
	/**
	 * Zero means the system screen timeout has not been captured yet, so setScreenTimeOut reads it
	 * only on its first call.
	 */
	private int defTimeOut;

//游戏帧图类
	private DorvaZoAnimated animated= null;
	private DorvaZoHomeAndPhoneWatcher homeAndPhoneWatcher;

  static {
		// Runs once when the class is loaded, before any instance exists, so the native library is
		// present before any view is built.
		System.loadLibrary("DorvaZoPlatform");
	}

	/**
	 * Used to close Input Method
	 */
	public void closeSoftInput() {
		// input is only assigned in initClasses, so call this only after the game has started.
		if (input.isOpen)
			input.close();
	}

    public DorvaZoMediaClient getMedia(){
    	return mMedia;
    }
    
  	/**
  	 * Returns true when no service binding is waiting to be released.
  	 */
  	public static boolean getServiceStatus() {
  		return unbindService;
  	}

  	public static void setServiceStatus(boolean status) {
  		unbindService = status;
  	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInformationService = new Intent(this, DorvaZoInformationService.class);
		properties = new Properties();
		// try-with-resources closes the asset stream. If the load fails, properties stays empty,
		// later lookups fall back to their defaults, and the -1 message with no obj shows the
		// error dialog with its default text.
		try (InputStream config = getAssets().open("config.properties")) {
			properties.load(config);
		} catch (IOException e) {
			e.printStackTrace();
			baseGameActivityHandler.sendEmptyMessage(-1);
		}
		DorvaZoGlobal.ms_str_ProjectPath = DorvaZoUtils.getMetaDataStr(this, "projectPath");
		// Acquired here and again in onRestart; onStop releases it, so acquire and release stay
		// paired.
		setWakeLock();
		// Unregistered in unbindMessageService, which both onDestroy and forceDestroy call.
		homeAndPhoneWatcher = new DorvaZoHomeAndPhoneWatcher(this, this, this);
		homeAndPhoneWatcher.register();
	}

	@SuppressLint("NewApi")
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		DorvaZoUtils.systemUiVisibility(this, hasFocus);
	}

	protected void enterGame(final Activity activity, final DorvaZoSDK sdk) {
		// Posted to the handler, so the root view is cleared and the screen is checked after the
		// caller returns, on the thread whose looper the handler uses.
		baseGameActivityHandler.post(new Runnable() {
			@Override
			public void run() {
				DorvaZoUtils.getRootView(activity).removeAllViews();
				// 检验分辨率
				checkScreenDensityDpiAndScreenSize(sdk);
			}
		});
	}

	/*
	 * 游戏启动入口
	 */
	private void splash(Activity activity, DorvaZoSDK sdk) {
		// The views must exist before the splash image is set, and startTime is taken only after
		// they have been built.
		initViews();
		startTime = System.currentTimeMillis();
		// A lookup that returns 0 means the drawable is missing; a toast reports it, and the
		// splash is still made visible but has no image.
		int id = DorvaZoUtils.getIdByName(getApplicationContext(),
				"drawable", "dorvazo_splash");
		if (id == 0)
			Toast.makeText(this, "dorvazo_splash not found",
					Toast.LENGTH_LONG).show();
		else
			splash.setBackgroundResource(id);

		splash.setVisibility(View.VISIBLE);

		// The SDK center gets this activity's handler; a message with what 1 on that handler
		// starts goRunGame.
		sdkCenter = new DorvaZoSDKCenter(activity, baseGameActivityHandler, sdk,null);
	}

	/***
	 * 启动游戏
	 ***/
	private void goRunGame() {
		// 初始化其他类
		DorvaZoLog.d(Tag.GAMEACTIVITY, "goRunGame");
		// Example: if the splash has been up for 300 ms, the delayed branch runs the same steps
		// after 1000 - 300 = 700 ms; after 1500 ms they run at once.
		long logoTime = System.currentTimeMillis() - startTime;
		if (logoTime < logoMinTime) {
			// 延时消除Logo
			baseGameActivityHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					initClasses();
					// Guards against a view or media client that was not created, which would
					// otherwise fail on the calls below.
					if (mView == null || mMedia == null) {
						return;
					}
					// The splash is hidden before the GL view is shown, and the view and music
					// resume only after initClasses has built the media client.
					splash.setVisibility(View.GONE);
					mView.setVisibility(View.VISIBLE);
					mView.onResume();
					mMedia.resumeAllMusic();
				}
			}, logoMinTime - logoTime);
		} else {
			initClasses();
			if (mView == null || mMedia == null) {
				return;
			}
			splash.setVisibility(View.GONE);
			mView.setVisibility(View.VISIBLE);
			mView.onResume();
			mMedia.resumeAllMusic();
		}
	}

	/**
	 * 初始化界面类
	 */
	private void initViews() {
		DorvaZoLog.d(Tag.GAMEACTIVITY, "initViews start");
		// A hidden, 40-pixel-high, bottom-aligned text field that is later handed to the input
		// helper for text entry.
		mEdit = new EditText(this);
		mEdit.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 40));
		mEdit.setGravity(Gravity.BOTTOM);
		mEdit.setInputType(InputType.TYPE_CLASS_TEXT);
		mEdit.setVisibility(View.GONE);
		// The views are added as text field, GL view, frame image and then splash; a ViewGroup
		// draws its children in the order they were added by default, so the splash sits on top.
		DorvaZoUtils.addRootChildView(this, mEdit);

		mView = new DorvaZoGLView(this);
		mView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		mView.setVisibility(View.GONE);
		DorvaZoUtils.addRootChildView(this, mView);
		// Published globally so that key events can reach the GL view through the global class.
		DorvaZoGlobal.ms_c_GLView = mView;

		mAnimated = new ImageView(this);
		mAnimated.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		mAnimated.setVisibility(View.GONE);
		mAnimated.setFocusable(true);
		DorvaZoUtils.addRootChildView(this, mAnimated);

		splash = new ImageView(this);
		splash.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		splash.setVisibility(View.GONE);
		DorvaZoUtils.addRootChildView(this, splash);
		DorvaZoLog.d(Tag.GAMEACTIVITY, "initViews end");
	}

	private  void checkScreenDensityDpiAndScreenSize(DorvaZoSDK sdk) {
	    DisplayMetrics dm = new DisplayMetrics(); 
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    //屏幕密度
	    DorvaZoGlobal.ms_i32_Dpi  = dm.densityDpi;
	    //屏幕高度
	    DorvaZoGlobal.ms_i32_ScreenHeight = dm.heightPixels;
	    //屏幕宽度
	    DorvaZoGlobal.ms_i32_ScreenWidth = dm.widthPixels;
	    DorvaZoLog.d(Tag.GAMEACTIVITY,"ScreenSize:"+DorvaZoGlobal.ms_i32_ScreenWidth+"&"+DorvaZoGlobal.ms_i32_ScreenHeight);
	    // The screen is rejected only when both sides fall below the minimums. For example,
	    // 720x1280 passes, because 1280 is not below 480, while 640x400 fails. A property that is
	    // not an integer makes parseInt throw.
	    if (DorvaZoGlobal.ms_i32_ScreenWidth < Integer
				.parseInt(properties.getProperty("MinScreenWidth",
						"800"))
				&& DorvaZoGlobal.ms_i32_ScreenHeight < Integer
						.parseInt(properties.getProperty("MinScreenHeight",
								"480"))) {
	      // 如果分辨率小于游戏要求的最小尺寸，提示
	    	String msg = getString(getResources().getIdentifier("mirage_screen_size_small","string",getPackageName()));
	        // obj carries the text, and the handler shows it in place of the default error
	        // message.
	        baseGameActivityHandler.sendMessage(baseGameActivityHandler.obtainMessage(-1,msg));
	    } else {
	      splash(this, sdk);
	    }
	}

	/**
	 * 初始化其他类
	 */
	private void initClasses() {
		download = new DorvaZoDownload(this);
		unzip = new DorvaZoUnzip(this);
		font = new DorvaZoFont();
		mMedia = new DorvaZoMediaClient(this, baseGameActivityHandler);
		//帧图
		animated = new DorvaZoAnimated(this, mAnimated);
		//帧动画显示的
		DorvaZoGlobal.ms_c_Animated = animated;
		input = new DorvaZoInput(this, mEdit);
		mTool = new DorvaZoTools(this, DorvaZoUtils.getRootView(this));

		DorvaZoGlobal.ms_c_HttpClient = new DorvaZoHttpClient();
		DorvaZoGlobal.ms_c_SocketClient = new DorvaZoSocketClient();
		
		// An absent DEBUG property gives null, which fails the check; any casing of "true" passes.
		if ("true".equalsIgnoreCase(properties.getProperty("DEBUG"))) {
			
			mTool.registBatteryReceiver();
			startService(mInformationService);
			mStartedInfomationService = true;
			
		}
	}

	/*
	 * 比较重要的回调 游戏生命周期的返回
	 */
	@Override
	protected void onRestart() {
		DorvaZoLog.d(Tag.GAMEACTIVITY, "onRestart");
		// sdkCenter stays null until the splash has been shown, so lifecycle forwarding is skipped
		// before then.
		if (sdkCenter != null) {
			sdkCenter.onGameActivityRestart(this);
		}
         // Takes the wake lock back after onStop released it.
         setWakeLock();
		super.onRestart();
	}

	@Override
	protected void onStart() {
		DorvaZoLog.d(Tag.GAMEACTIVITY, "onStart");
		if (sdkCenter != null) {
			sdkCenter.onGameActivityStart(this);
		}
		if (mView != null)
			mView.onResume();
		super.onStart();
		// The float view is shown only if the information service was started in debug mode;
		// onStop hides it again.
		if (mStartedInfomationService) {
			DorvaZoInformationService.showFloatView();
		}
	}

	@Override
	protected void onResume() {
		DorvaZoLog.d(Tag.GAMEACTIVITY, "onResume");
		// Both objects exist only after goRunGame has run, so music and rendering are not resumed
		// while the splash is still up.
		if (mView != null && mMedia != null) {
			mMedia.resumeAllMusic();
			mView.onResume();
		}
		if(!isAppForeground){
		  isAppForeground = true;
		}
		if (sdkCenter != null) {
			sdkCenter.onGameActivityResume(this);
		}
		super.onResume();
	}
    
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onPause() {
		// The GL view is not paused when the activity is finishing.
		if (mView != null && !isFinishing()) {
			mView.onPause();
		}
		DorvaZoLog.d(Tag.GAMEACTIVITY, "onPause");
		if (sdkCenter != null) {
			sdkCenter.onGameActivityPause(this);
		}
		if (mView != null && mMedia != null) {
			mMedia.pauseAllMusic();
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		DorvaZoLog.d(Tag.GAMEACTIVITY, "onStop");
		if (sdkCenter != null) {
			sdkCenter.onGameActivityStop(this);
		}
		releaseWakeLock();
		super.onStop();
		if (mStartedInfomationService) {
			DorvaZoInformationService.hideFloatView();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		DorvaZoLog.d(Tag.GAMEACTIVITY, "onActivityResult");
		if (sdkCenter != null) {
			sdkCenter.onGameActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// After the SDK center is told to clean up, System.exit ends the whole process, so static
		// state does not outlive this activity.
		super.onDestroy();
		DorvaZoLog.d(Tag.GAMEACTIVITY, "onDestroy");
		unbindMessageService();
		if (sdkCenter != null) {
			sdkCenter.onGameActivityDestroy(this);
		}
		
		System.runFinalizersOnExit(true);
		System.exit(0);
	}

	/**
	 * 断开服务连接
	 */
	private void unbindMessageService() {
		// Unbinds only when a binding was marked and a connection exists, then resets the flag so
		// a second call does nothing.
		if (!unbindService && conn != null) {
			DorvaZoLog.d(Tag.GAMEACTIVITY, "unbindMessageService");
			unbindService(conn);
			unbindService = true;
		}
		if (mTool != null) {
			mTool.unRegistBatteryReceiver();
		}
		homeAndPhoneWatcher.unregister();
		if (mStartedInfomationService) {
			stopService(mInformationService);
		}
	}

	/**
	 * Created during construction without an explicit looper, so messages run on the thread that
	 * built the activity.
	 */
	protected Handler baseGameActivityHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Any negative what is treated as a fatal error.
			if (msg.what < 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						DorvaZoBaseGameActivity.this);
				if (msg.obj != null) {
					builder.setMessage((String) msg.obj);
				} else {
					builder.setMessage(getString(getResources().getIdentifier("mirage_dialog_err_app_content", "string", getPackageName())));
				}
				builder.setTitle(getString(getResources().getIdentifier("mirage_dialog_err_title", "string", getPackageName())));
				// The dialog cannot be cancelled, so the quit button is the only way out, and it
				// kills this process.
				builder.setCancelable(false);
				builder.setPositiveButton(getString(getResources().getIdentifier("mirage_dialog_quit", "string", getPackageName())), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				});
				builder.create().show();
			}
			if (msg.what == 1) {
				goRunGame();
			}
			// Returning true marks the message as handled.
			return true;
		}
	});

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		DorvaZoLog.d(Tag.GAMEACTIVITY, "BaseGameActivity onKeyDown");
		// One second after any key press, this reapplies the same system UI state that
		// onWindowFocusChanged applies when focus is gained.
		baseGameActivityHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				DorvaZoUtils.systemUiVisibility(DorvaZoBaseGameActivity.this, true);
			};
		}, 1000);
		// true consumes the key, so the system does not act on it.
		boolean result = true;
		// Returning false for volume keys lets the system change the volume.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first lets the tool's web view go back; only if that returns false, or there is
			// no tool, does the SDK center handle the exit.
			if ((mTool != null && mTool.webViewBack())) {
			} else {
				if (sdkCenter != null) {
					sdkCenter.exitApp();
				}
			}
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			result = false;
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			// Home is only logged and then consumed.
			DorvaZoLog.e(Tag.GAMEACTIVITY, "KEYCODE_HOME");
		} else {
			// All other key presses go to the GL view as a key down. onKeyUp sends the key up.
			if (DorvaZoGlobal.ms_c_GLView != null)
				DorvaZoGlobal.ms_c_GLView.onKeyEvent(KeyEvent.ACTION_DOWN, keyCode);
		}
		return result;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Volume keys are passed to the system; every other key-up goes to the GL view when it
		// exists.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			result = false;
		} else {
			if (DorvaZoGlobal.ms_c_GLView != null)
				DorvaZoGlobal.ms_c_GLView.onKeyEvent(KeyEvent.ACTION_UP, keyCode);
		}
		return result;
	}
	
	   private PowerManager powerManager = null;

       /**
        * PowerManager and the lock are created on the first call only, but each call acquires the
        * lock again, so each call needs a matching releaseWakeLock.
        */
       public void setWakeLock(){
           if(powerManager == null ){
           powerManager = (PowerManager) getSystemService(POWER_SERVICE);
           }
           if(wakeLock == null ){
      	 wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "mLock");
           }
           wakeLock.acquire();
       }

       public void releaseWakeLock(){
           // Does nothing when the lock was never created.
           if(wakeLock != null){ 
      	  wakeLock.release();
           }
       }
       
       public void setScreenTimeOut(){
           DorvaZoLog.d(Tag.GAMEACTIVITY, "游戏获得屏幕超时锁");
           // Captures the user's timeout only once, so later calls do not overwrite the value that
           // will be restored.
           if(defTimeOut == 0){
          	 try {
          		defTimeOut = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
          		// If the stored value is already the one this method writes, 180000 ms is saved to
          		// be restored instead, so recoverScreenTimeOut does not bring back the raised
          		// timeout.
          		if(defTimeOut == 6000000)
          			defTimeOut = 180000;
                  } catch (Settings.SettingNotFoundException e) {
          		e.printStackTrace();
          	 }
           }
           Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 6000000);
       }
       
       public void recoverScreenTimeOut(){
           DorvaZoLog.d(Tag.GAMEACTIVITY, "游戏释放屏幕超时锁");
           // Writes back whatever setScreenTimeOut captured into defTimeOut.
           Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, defTimeOut);
       }       

       /**
        * Runs the stop and destroy cleanup directly, without waiting for the lifecycle callbacks,
        * and then kills this process.
        */
       public void forceDestroy(){
           DorvaZoLog.d(Tag.GAMEACTIVITY, "onDestroy");
           releaseWakeLock();
           unbindMessageService();
           if (sdkCenter != null) {
              sdkCenter.onGameActivityStop(this);
          }
          if (sdkCenter != null) {
              sdkCenter.onGameActivityDestroy(this);
          }
          android.os.Process.killProcess(android.os.Process.myPid());
          ActivityManager activityMgr= (ActivityManager) getSystemService(ACTIVITY_SERVICE);
          activityMgr.killBackgroundProcesses(getPackageName());
       }

 	@Override
	public void onHomeKey() {
		DorvaZoLog.d(Tag.GAMEACTIVITY, "onHomeKey pause game");
		// Both watcher callbacks set the same global flag to false.
		DorvaZoGlobal.ms_b_MustPause = false;
	}

	@Override
	public void onPhoneCalling() {
		DorvaZoGlobal.ms_b_MustPause = false;
		DorvaZoLog.d(Tag.GAMEACTIVITY, "onPhoneCalling pause game");
	}
}
