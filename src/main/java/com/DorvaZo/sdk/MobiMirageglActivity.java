/*
 * Hosts the game. It shows a splash image, finds the project folder, and checks a hidden version
 * file on external storage. When the installed app version differs, or the file is missing, it
 * first clears the project's external folder, then rewrites the file and starts the asset copy
 * through DorvaZoAssets. Progress arrives as messages on one handler: codes 0, 1 and 2 each count
 * a step, and when the count reaches PROGRESSTIME the subsystems are created and the GL view
 * replaces the splash. Negative codes carry an error string and show a dialog whose button ends
 * the process. Lifecycle calls go to the SDK center, the GL view and the media client, and the
 * screen-off timeout is held off while the activity is resumed.
 */
package com.DorvaZo.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.DorvaZo.sdk.platform.DorvaZoExitAppCallback;
import com.DorvaZo.sdk.platform.DorvaZoSDKCenter;
import com.DorvaZo.sdk.utils.DorvaZoLog;
import com.DorvaZo.sdk.utils.DorvaZoUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class MobiMirageglActivity extends Activity {

	/**
	 * The handler is created with the activity's own thread, so this callback runs on that looper;
	 * the background delete thread also posts code 2 here. progressTime lives inside the callback
	 * and is never reset. With PROGRESSTIME 3, three progress messages in any order (for example
	 * 2, 0, 1) start the game once; a fourth raises the count to 4 and the equality test no longer
	 * fires.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		
		private int progressTime = 0;
		
		
		@Override
		public boolean handleMessage(Message msg) {
			
			// After the dialog is shown, control still falls through the checks below, but a
			// negative code matches none of them, so it never advances progress.
			if (msg.what < 0) {
				// 有错误发生,弹出警告
				AlertDialog.Builder builder = new AlertDialog.Builder(MobiMirageglActivity.this);
				builder.setMessage((String)msg.obj);
				builder.setTitle("错误");
				builder.setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Ending the process here skips every later lifecycle callback.
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				});
				builder.create().show();
			}
			
			
			if (msg.what == 0) {
				progressTime++;
				DorvaZoLog.d(DorvaZoLog.Tag.GAMEACTIVITY, "msg.what == 0");
			} else if (msg.what == 1) {
				progressTime++;
				DorvaZoLog.d(DorvaZoLog.Tag.GAMEACTIVITY, "msg.what == 1");
			}else if (msg.what == 2) {
				progressTime++;
				DorvaZoLog.d(DorvaZoLog.Tag.GAMEACTIVITY, "make version file");
				// Code 2 means the external project folder is ready, so the version file is
				// rewritten before the asset copy is started with this handler.
				makeVersionFile();
				new DorvaZoAssets(MobiMirageglActivity.this).Copy(handler);
			}
			if (progressTime == PROGRESSTIME) {
				goRunGame();
			}
			return true;
		}
	});
	private DorvaZoGLView mView;
	private DorvaZoMediaClient mMedia;
	private EditText mEdit;
	private ImageView mAnimated;
	private ViewGroup viewGroup;
	private DorvaZoTools mTool;
	private boolean isAppForeground = true;
	/**
	 * Number of counted progress messages the handler waits for before calling goRunGame.
	 */
	protected int PROGRESSTIME = 3;
	private DorvaZoSDKCenter sdkCenter;
	private int defTimeOut;
	private ImageView splash;
	private long startTime;
	/**
	 * Minimum time in milliseconds the splash stays up, measured from startTime, which splash()
	 * sets.
	 */
	private long logoMinTime = 1000;

	static {
		System.loadLibrary("iavaFlashJni");
	}

	private void goRunGame() {
		DorvaZoLog.d(DorvaZoLog.Tag.THIRDSDK, "goRunGame");

		// Keeps the splash up for at least logoMinTime. With 1000 and 300 ms already gone, the
		// setup runs after a further 700 ms; at 1000 ms or more it runs at once.
		long logoTime = System.currentTimeMillis() - startTime;
		if (logoTime < logoMinTime) {
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					initClasses();
					// mMedia exists only once initClasses has run, so the views are swapped only
					// after setup, and only if the layout supplied the GL view.
					if (mView != null && mMedia != null) {
						splash.setVisibility(View.GONE);
						mView.setVisibility(View.VISIBLE);
						mView.onResume();
						mMedia.resumeAllMusic();
					}
				}
			}, logoMinTime - logoTime);
		}else{
			initClasses();
			if (mView != null && mMedia != null) {
				splash.setVisibility(View.GONE);
				mView.setVisibility(View.VISIBLE);
				mView.onResume();
				mMedia.resumeAllMusic();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 设置主文件名字
		super.onCreate(savedInstanceState);
		// Read first because checkWorkSpace searches the assets for this file name.
		DorvaZoGlobal.ms_str_MainFileName = DorvaZoUtils.getMetaDataStr(this,"mainFileName");
        // Order matters: the project path set here names the external folder and version file that
        // checkVersion uses, and initViews must run before splash() touches the splash view.
        // Messages queued by these steps are handled only after onCreate returns, so sdkCenter
        // already exists by then.
        checkWorkSpace(DorvaZoGlobal.ms_str_MainFileName);
		autoSetScreenOrientation();
		initViews();
		checkVersion();
		splash();
		isAppForeground = true;
		DorvaZoLog.d(DorvaZoLog.Tag.GAMEACTIVITY, "glActivity created");
	}

	private void splash() {
		// startTime anchors the minimum splash time that goRunGame checks.
		startTime = System.currentTimeMillis();
		splash.setImageResource(DorvaZoUtils.getIdByName(getApplicationContext(), "drawable", "bg"));
		splash.setVisibility(View.VISIBLE);
		// 显示闪屏，同时初始化sdk中心
		sdkCenter = new DorvaZoSDKCenter(this, handler, null, null);
	}

	/**
	 * 设置projectPath:自动检测项目路径，找不到即使用配置的路径
	 * @param mainFileName
	 */
	public void checkWorkSpace(String mainFileName){
		// Each top-level asset entry is a candidate project folder. The first one holding the main
		// file becomes the project path, and it is tested by opening and closing that file,
		// because a missing asset makes open throw.
		AssetManager am = getAssets();
		String[] projectname = null;
		try {
			// If listing fails, projectname stays null and the search is skipped, leaving only the
			// meta-data fallback.
			projectname = am.list("");
		} catch (IOException e) {
		}
		if(projectname!=null){
			for(int i=0;i<projectname.length;i++){
				String mainPath = projectname[i];
				String mainFile = mainPath+"/"+mainFileName;
				boolean exists = true;
				try{
					am.open(mainFile).close();
				}catch(Exception e){
					exists = false;
				}
				if(exists){
					DorvaZoGlobal.ms_str_ProjectPath = mainPath;
					break;
				}
			}
		}
		// Falls back to the projectPath meta-data only when no folder matched and the global holds
		// no value yet.
		if(DorvaZoGlobal.ms_str_ProjectPath==null){
			DorvaZoGlobal.ms_str_ProjectPath = DorvaZoUtils.getMetaDataStr(this, "projectPath");
		}
		Log.i("com.mobi2sns.sdk", "projectPath: "+DorvaZoGlobal.ms_str_ProjectPath);
		DorvaZoLog.d(DorvaZoLog.Tag.GAMEACTIVITY, "projectPath: "+DorvaZoGlobal.ms_str_ProjectPath);
	}
	
	public void autoSetScreenOrientation()
	{

		final DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		DorvaZoGlobal.ms_i32_Dpi = dm.densityDpi;

		DorvaZoGlobal.ms_i32_ScreenHeight = dm.widthPixels;
		DorvaZoGlobal.ms_i32_ScreenWidth = dm.heightPixels;

		int mMinScreenWidth = DorvaZoUtils.getMetaDataInt(this, "MinScreenWidth");
		int mMinScreenHeight = DorvaZoUtils.getMetaDataInt(this, "MinScreenHeight");
		// The error is raised only when both values fall below their minimums. With minimums 800
		// and 480, a width of 320 and a height of 400 fail, but 320 and 480 pass because the
		// height meets its minimum. The message is queued, so the dialog appears after onCreate
		// finishes.
		if(DorvaZoGlobal.ms_i32_ScreenWidth < mMinScreenWidth
				&& DorvaZoGlobal.ms_i32_ScreenHeight < mMinScreenHeight)
		{
			String msg = "屏幕分辨率过低，不支持该游戏！";
			handler.sendMessage(handler.obtainMessage(-1, msg));
		}
	}

	private void initViews() {
		// Resources are looked up by name at run time, so the layout named gl is expected to hold
		// the ids main, glview, edit, animated and splash.
		setContentView(DorvaZoUtils.getIdByName(getApplicationContext(), "layout", "gl"));
		viewGroup = (ViewGroup) findViewById(DorvaZoUtils.getIdByName(getApplicationContext(), "id", "main"));
		mView = (DorvaZoGLView) findViewById(DorvaZoUtils.getIdByName(getApplicationContext(), "id", "glview"));
		mEdit = (EditText) findViewById(DorvaZoUtils.getIdByName(getApplicationContext(), "id", "edit"));
		mAnimated = (ImageView) findViewById(DorvaZoUtils.getIdByName(getApplicationContext(), "id", "animated"));
		splash = (ImageView) findViewById(DorvaZoUtils.getIdByName(getApplicationContext(), "id", "splash"));
	}

	/**
	 * Runs only from goRunGame, so these subsystems start after the external resources have been
	 * prepared.
	 */
	private void initClasses() {
		new DorvaZoDownload(this);
		new DorvaZoUnzip(this);
		new DorvaZoFont();
		mMedia = new DorvaZoMediaClient(this, handler);
		DorvaZoGlobal.ms_c_Animated = new DorvaZoAnimated(this, mAnimated);
		new DorvaZoInput(this, mEdit);
		mTool = new DorvaZoTools(this, viewGroup);
		DorvaZoGlobal.ms_c_HttpClient = new DorvaZoHttpClient();
		DorvaZoGlobal.ms_c_SocketClient = new DorvaZoSocketClient();
	}

	private void checkVersion() {
		// Without mounted external storage nothing can be prepared, so the else branch raises a
		// fatal error instead.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// Hidden file named after the project inside its own folder; a project path of game
			// gives <external>/game/.game.xml.
			File versionFile = new File(Environment.getExternalStorageDirectory() + "/" + DorvaZoGlobal.ms_str_ProjectPath + "/." + DorvaZoGlobal.ms_str_ProjectPath + ".xml");
			if (versionFile.exists()) {
				// 版本文件存在
				XmlPullParser pullParser = Xml.newPullParser();
				FileReader reader = null;
				try {
					reader = new FileReader(versionFile);
					pullParser.setInput(reader);
					int event = pullParser.getEventType();
					DorvaZoLog.d(DorvaZoLog.Tag.GAMEACTIVITY, "parsing xml");
					while (event != XmlPullParser.END_DOCUMENT) {
						switch (event) {
						case XmlPullParser.START_TAG:
							// Only a version tag is acted on. Text equal to the installed
							// versionName keeps the files and goes straight to code 2; any other
							// text wipes the project folder first, and deleteFile sends the code 2
							// afterwards.
							if (pullParser.getName().equalsIgnoreCase("version")) {
								String versionName = pullParser.nextText();
								//获取当前app的版本号
								if (!versionName.equalsIgnoreCase(getPackageManager().getPackageInfo(getPackageName(), 0).versionName)) {
									File mFile = new File(Environment.getExternalStorageDirectory() + "/" + DorvaZoGlobal.ms_str_ProjectPath);
									deleteFile(mFile);
								} else {
									DorvaZoLog.d(DorvaZoLog.Tag.GAMEACTIVITY, "版本相同");
									handler.sendEmptyMessage(2);
								}
							}
							break;
						default:
							break;
						}
						event = pullParser.next();
					}
				} catch (Exception e) {
					e.printStackTrace();
					DorvaZoLog.d(DorvaZoLog.Tag.GAMEACTIVITY, "FileReader(file) error");

					String msg = "资源初始化错误！";
					handler.sendMessage(handler.obtainMessage(-1, msg));
				} finally {
					if (reader != null) {
						try {
							reader.close();
						} catch (IOException e) {
						}
					}
				}

			} else {
				// 版文件不存在
				DorvaZoLog.d(DorvaZoLog.Tag.GAMEACTIVITY, "versionFile not exsit");
				// Without a version file, the folder is cleared just as it is for a version
				// change.
				File mFile = new File(Environment.getExternalStorageDirectory() + "/" + DorvaZoGlobal.ms_str_ProjectPath);
				//根据外部资源路径删除所有文件
				deleteFile(mFile);
			}
		} else {
			DorvaZoLog.d(DorvaZoLog.Tag.GAMEACTIVITY, "外部存储不存在");

			String msg = "资源初始化错误，外部存储不存在！";
			handler.sendMessage(handler.obtainMessage(-1, msg));
		}
	}

	private void makeVersionFile() {
		// Same path that checkVersion reads on the next launch.
		File versionFile = new File(Environment.getExternalStorageDirectory() + "/" + DorvaZoGlobal.ms_str_ProjectPath + "/." + DorvaZoGlobal.ms_str_ProjectPath + ".xml");
		versionFile.deleteOnExit();
		File project = new File(Environment.getExternalStorageDirectory() + "/" + DorvaZoGlobal.ms_str_ProjectPath);
		// mkdir creates only this last directory level.
		if (!project.exists()) {
			project.mkdir();
		}
		// The XML is built in memory first, so a serializer failure happens before the FileWriter
		// is opened and leaves the file untouched.
		StringWriter stringWriter = new StringWriter();
		FileWriter writer = null;
		try {
			XmlPullParserFactory fac = XmlPullParserFactory.newInstance();
			XmlSerializer xmlSer = fac.newSerializer();
			xmlSer.setOutput(stringWriter);
			xmlSer.startDocument("utf-8", true);
			xmlSer.startTag(null, "version");
			// Stores the installed versionName, which checkVersion compares against.
			xmlSer.text(this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName);
			xmlSer.endTag(null, "version");
			xmlSer.endDocument();
			writer = new FileWriter(versionFile);
			writer.write(stringWriter.toString());
			writer.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				stringWriter.close();
			} catch (IOException e) {
			}
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 删除外部资源路径里的文件
	 * @param mFile
	 */
	private void deleteFile(final File mFile) {

		//如果是空包，则不用删除直接往下走
		boolean isEmptyPackage = true;

		// A matching project folder among the asset root entries means the package carries
		// resources to copy. Without one, the external files are kept and code 2 is sent at once.
		AssetManager am = this.getAssets();
		String[] projects = null;
		try {
			projects = am.list("");
			for(int i=0;i<projects.length;i++){
				String project = projects[i];
				if(project.equalsIgnoreCase(DorvaZoGlobal.ms_str_ProjectPath)){
					isEmptyPackage = false;
					break;
				}
			}
		} catch (IOException e) {
		}
		
		if(isEmptyPackage){
			DorvaZoLog.d(DorvaZoLog.Tag.GAMEACTIVITY, "空包,不做删除操作!要保证资源的正确性");
			handler.sendEmptyMessage(2);
		}else{
			//不是空包，那么就删除指定资源文件
			new Thread() {
				// Deletion runs off the UI thread, and code 2 is posted only after the whole tree
				// is gone.
				public void run() {
	
					/**
					 * 取得指定的文件或文件夹，如果是文件就删除，如果是文件夹，递归调用
					 * @param file
					 */
					deleteFiles(mFile);
					/**
					 * 删除完成，通知handler生成版本文件
					 * 并copy资源到sd卡中
					 */
					handler.sendEmptyMessage(2);
				}
				// Depth-first: children are deleted before their directory, because File.delete
				// does not remove a directory that still has contents.
				private void deleteFiles(File file) {
					if (file.exists()) {// 判断文件是否存在
						if (file.isFile()) {// 判断是否是文件
							file.delete();// 删除文件
						} else if (file.isDirectory()) {// 否则如果它是一个目录
							File files[] = file.listFiles();// 声明目录下所有的文件
							// 遍历目录下所有的文件
							for (int i = 0; i < files.length; i++) {
								deleteFiles(files[i]);// 把每个文件用这个方法进行迭代
							}
						}
						file.delete();// 删除文件夹
					} else {
						DorvaZoLog.d(DorvaZoLog.Tag.GAMEACTIVITY, "所删除的文件不存在！");
					}
				}
			}.start();
	
		}
		
	}

	// 返回键弹出退出确认框，确认后杀死进程
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// true consumes the key; only the volume keys return false, so the system still changes
		// the volume.
		boolean returnValue = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first goes back in the tool's web view, and the exit dialog opens only when
			// there is nothing to go back to, or no tools yet while the splash shows.
			if(mTool == null || !mTool.webViewBack()){
			sdkCenter.exitApp(new String[] {
					"退出游戏?",
					"确认退出游戏吗?",
					"确定",
					"取消"},
					new DorvaZoExitAppCallback(){

						@Override
						public void onPositiveButton() {
							android.os.Process.killProcess(android.os.Process.myPid());
						}

						@Override
						public void onNegativeButton() {
						}});
			}
		} else {
			if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				returnValue = false;
			} else {
				// Home only marks the app as in the background and is not forwarded to the game.
				if (keyCode == KeyEvent.KEYCODE_HOME) {
					isAppForeground = false;
				} else {
					// Every other key goes to the game view as ACTION_DOWN with its key code.
					DorvaZoGlobal.ms_c_GLView.onKeyEvent(KeyEvent.ACTION_DOWN, keyCode);
				}
			}
		}
		return returnValue;
	}

	// 音量键交给系统处理，其他按键转发给游戏
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean returnFlag = true;
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			returnFlag = false;
		} else {
			// Unlike onKeyDown, back and home key-ups are forwarded too.
			DorvaZoGlobal.ms_c_GLView.onKeyEvent(KeyEvent.ACTION_UP, keyCode);
		}
		return returnFlag;
	}

	public void setScreenTimeOut() {
		DorvaZoLog.d(DorvaZoLog.Tag.GAMEACTIVITY, "游戏获得屏幕超时锁");
		// The system value is captured only while defTimeOut is 0, so later resumes keep the saved
		// value rather than the -1 written below. A saved -1 is replaced by 180000 ms, so recovery
		// restores a finite timeout.
		if (defTimeOut == 0) {
			try {
				defTimeOut = Settings.System.getInt(this.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
				if (defTimeOut == -1) {
					defTimeOut = 180 * 1000;
				}
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			}
		}
		// Writes -1 as the screen-off timeout while the game is in front; recoverScreenTimeOut
		// writes defTimeOut back.
		Settings.System.putInt(this.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1);
	}

	public void recoverScreenTimeOut() {
		DorvaZoLog.d(DorvaZoLog.Tag.GAMEACTIVITY, "游戏释放屏幕超时锁");
		Settings.System.putInt(this.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, defTimeOut);
	}

	@Override
	public void onPause() {
		// Restores the user's timeout first, pairing with setScreenTimeOut in onResume.
		recoverScreenTimeOut();
		MobclickAgent.onPause(this);
		super.onPause();
		// Before goRunGame has run, mMedia is null, so pausing during the splash skips the view
		// and music.
		if (mView != null && mMedia != null) {
			mView.onPause();
			mMedia.pauseAllMusic();
		}
		sdkCenter.onGameActivityPause(this);
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		sdkCenter.onGameActivityStart(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		sdkCenter.onGameActivityRestart(this);
	}

	
	@Override
	public void onResume() {
		super.onResume();
		// Same guard as onPause: the view and music resume only after setup has run.
		if (mView != null && mMedia != null) {
			mView.onResume();
			mMedia.resumeAllMusic();
		}
		MobclickAgent.onResume(this);
		if(!isAppForeground){
			isAppForeground=true;
		}
		setScreenTimeOut();
		sdkCenter.onGameActivityResume(this);
	}


	@Override
	protected void onStop() {
		DorvaZoLog.d(DorvaZoLog.Tag.GAMEACTIVITY, "mustPause = "
				+ DorvaZoGlobal.ms_b_MustPause);
		// isAppForeground is cleared only when DorvaZoUtils reports the app is no longer in front.
		if (!DorvaZoUtils.isAppOnForeground(this)) {
			isAppForeground = false;
		}
		super.onStop();
		sdkCenter.onGameActivityStop(this);
	}

	@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	sdkCenter.onGameActivityResult(requestCode, resultCode, data);
}

@Override
public void onDestroy() {
	super.onDestroy();
	recoverScreenTimeOut();
	sdkCenter.onGameActivityDestroy(this);
	// The process is ended only after the timeout is restored and the SDK center is told.
	android.os.Process.killProcess(android.os.Process.myPid());
}

}
