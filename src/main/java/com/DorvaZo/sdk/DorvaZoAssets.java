/*
 * Copies a single font file from the app's bundled assets to external storage on a background
 * thread, then reports through a Handler. Copy() starts a thread that checks the storage state,
 * gets the AssetManager and hands it to native init with the project path. It then scans the
 * top-level asset names, and only a dot-free name equal to ms_str_ProjectPath leads to
 * copyDirRecursive and makeNoMedia. The fields mAmanager and tmpBuf are set inside that thread
 * before copyFile uses them, so copyFile must not run before Copy. Success and an IOException both
 * send message 0, while removed storage sends -1 with a text.
 */
package com.DorvaZo.sdk;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.DorvaZo.sdk.utils.DorvaZoLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DorvaZoAssets {

	private Activity mContext;
	private byte[] tmpBuf;
	private Handler goHandler;
	private AssetManager mAmanager = null;
	
	private native void AssetsInitJni(AssetManager pm,String projectPath);// 初始化assets的信息
	
	private static final String fontPath="/asset/yh.ttf";
	
	
	public DorvaZoAssets(Activity context) {
		mContext = context;
	}

	/**
	 * A target that already exists with any non-zero length counts as copied and is left alone, so
	 * repeated Copy calls do no work.
	 */
	private void copyFile(String filename) throws IOException {

		File file = new File(DorvaZoGlobal.WORKPATH, filename);
		if (!file.exists() || file.length() <= 0) {// 文件不存在
			// For "game/asset/yh.ttf" the parent part is "game/asset", and it is created under
			// WORKPATH before the file is opened for writing.
			int separatorPosition = filename.lastIndexOf("/");
			if (separatorPosition >= 0) {
				File dir = new File(DorvaZoGlobal.WORKPATH,
						filename.substring(0, separatorPosition));
				if (!dir.exists()) {// 文件夹不存在
					dir.mkdirs();// 创建文件夹
				}
			}
			try (InputStream in = mAmanager.open(filename);
					OutputStream out = new FileOutputStream(file)) {
				int i = 0;
				// The shared 64 KB tmpBuf is refilled on each pass; read returns -1 at the end of
				// the asset, which ends the loop.
				while ((i = in.read(tmpBuf)) > 0) {
					out.write(tmpBuf, 0, i);
				}
				out.flush();
			}
		}

	}

	/**
	 * Creates the folder, then copies only the file at ms_str_ProjectPath + fontPath; no other
	 * asset under dirname is copied.
	 */
	private void copyDirRecursive(String dirname) throws IOException {
		File dir = new File(DorvaZoGlobal.WORKPATH, dirname);
		if (!dir.exists())
			dir.mkdirs();
		copyFile(DorvaZoGlobal.ms_str_ProjectPath + fontPath);   //只拷贝字体文件
	}

	/**
	 * Treats a name as a folder when it has no dot and does not start with one, e.g. "game" gives
	 * true, while "a.png" and ".hidden" give false.
	 */
	private boolean isDirectory(String filename) {
		return !filename.startsWith(".") && (filename.lastIndexOf(".") == -1);
	}

	/**
	 * An empty .nomedia file tells Android media scanners to skip the folder.
	 */
	private void makeNoMedia(String dirname) throws IOException {
		File f = new File(DorvaZoGlobal.WORKPATH, dirname + "/.nomedia");
		if (!f.exists())
			f.createNewFile();
	}

	public void Copy(final Handler handle) {

		goHandler = handle;
		new Thread() {
			public void run() {
				// 检测SDCard是否存在，不存在提示用户插入存储卡
				DorvaZoLog.d(DorvaZoLog.Tag.ASSETS,"Copy Assets Start .... ");
				// Only the MEDIA_REMOVED state stops the copy; any other storage state goes on to
				// the copy attempt.
				if (Environment.MEDIA_REMOVED.equals(Environment.getExternalStorageState())) {
					Message message = goHandler.obtainMessage(-1);
					message.obj = "请插入存储卡!";
					goHandler.sendMessage(message);
					return;
				}
				mAmanager = mContext.getAssets();
				AssetsInitJni(mAmanager,DorvaZoGlobal.ms_str_ProjectPath);
				try {
					File path = new File(DorvaZoGlobal.WORKPATH+DorvaZoGlobal.ms_str_ProjectPath+File.separator);
					if (!path.exists()) {
						path.mkdirs();
					}
					tmpBuf = new byte[65536];
					for (String filename : mAmanager.list("")) {
						// Skips every asset entry except the project folder itself.
						if ( !isDirectory(filename)||!filename.equals(DorvaZoGlobal.ms_str_ProjectPath)) {
							continue;
						} else {
							copyDirRecursive(filename);
							makeNoMedia(filename);
						}
					}
					DorvaZoLog.d(DorvaZoLog.Tag.ASSETS,"Copy Assets End");
					goHandler.sendEmptyMessage(0);

				} catch (IOException ioe) {
					DorvaZoLog.d(DorvaZoLog.Tag.ASSETS,"copy error");
					handle.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mContext, "拷贝字体文件出错!", Toast.LENGTH_SHORT)
							.show();
						}
					});
					// Failure still sends 0 after the toast is posted, so the receiver proceeds as
					// it would on success.
					goHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}
}
