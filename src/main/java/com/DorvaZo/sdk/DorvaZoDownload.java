/*
 * Downloads a URL into a file over four parallel ranged HTTP requests, keeping per-thread byte
 * counts in SharedPreferences so a later run can resume. start() launches DownloadAll, which reads
 * the content length, restores or resets the saved record, splits the file into pieces and starts
 * one DownloadOne per piece. Each DownloadOne writes its range into a shared ".tmp" file and adds
 * to its saved count under the static lock. The thread that sees every piece finished clears the
 * record and renames the file. Start, progress, error and finish events go to native code via
 * ms_c_GLView.nativeMessage; downloadLoop is the shared run flag cleared by stop() and by the
 * first error.
 */
package com.DorvaZo.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.DorvaZo.sdk.utils.DorvaZoLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;

public class DorvaZoDownload {
	private Context mContext;
	
	/**
	 * Static, so it is shared by all instances; it guards the saved-count updates and the finish
	 * check.
	 */
	private static Object lock = new Object();
	private boolean downloadLoop;
	private volatile boolean [] threadRunning;
	private int threadNum;	
	private long lastTime;
	/**
	 * Bytes read since the last progress report, summed until the next report is due.
	 */
	private int stateMessage;
	/**
	 * Id passed back with every native message.
	 */
	private int mObject;
	private boolean [] downloadFinish;
	private String realFileName;
	private Handler msgHandler;
	
	/**
	 * Per-thread counts are stored under this key plus the thread index, e.g. "DownloadCurrent2".
	 */
	private static final String currentRecord = "DownloadCurrent";
	private static final String urlNameRecord = "DownloadUrlName";
	private static final String sizeRecord = "DownloadSize";
	private static final String numRecord = "DownloadNum";
	/**
	 * Event codes sent as the event argument of nativeMessage.
	 */
	private static final int DOWNLOAD_START = 300;
	private static final int DOWNLOAD_ERROR = 301;
	private static final int DOWNLOAD_PROGRESS = 302;
	private static final int DOWNLOAD_FINISH = 303;
	public native void 	DownloadInitJni();
	public native void 	DownloadUninitJni();
	public DorvaZoDownload(Context context){
		mContext = context;
		DownloadInitJni();
	}

	/**
	 * Releases the native side when the object is garbage-collected.
	 */
	protected void finalize() {
		DownloadUninitJni();
    } 

	/**
	 * The save path and file name are joined with no separator added, so "dir/" + "a.zip" gives
	 * "dir/a.zip"; the thread count is fixed at 4.
	 */
	public void start(int object,String urlName, String filePathName, String savePath) {

		mObject = object;
		String fileName = savePath + filePathName;   
		DownloadAll mDownloadAll = new DownloadAll(urlName,4,fileName);
		mDownloadAll.start();
	}
	public void stop(){
		downloadLoop = false;
	}
	
	/**
	 * Progress is throttled: bytes are summed and sent at most once a second, and only while the
	 * GL view is running. FINISH first flushes any unsent sum, then goes out with null text.
	 */
	private void sendMessage(int state,int msg){
		String talk = null;
		
		switch(state){
		case DOWNLOAD_START:
			DorvaZoLog.d(DorvaZoLog.Tag.DOWNLOAD,"DOWNLOAD_START");
			// A zero lastTime lets the first progress report after a start go out at once.
			lastTime = 0;
			talk = String.valueOf(msg);
			break;
		case DOWNLOAD_ERROR:
			DorvaZoLog.d(DorvaZoLog.Tag.DOWNLOAD,"DOWNLOAD_ERROR");
			talk = String.valueOf(msg);
			break;
		case DOWNLOAD_PROGRESS:
			long nowTime = System.currentTimeMillis();
			stateMessage += msg;
			if(nowTime - lastTime < 1000 || DorvaZoGlobal.ms_c_GLView.isRunning == false){
				return;
			}
			talk = String.valueOf(stateMessage);
			stateMessage = 0;
			lastTime = nowTime;
			break;
		case DOWNLOAD_FINISH:
			DorvaZoLog.d(DorvaZoLog.Tag.DOWNLOAD,"DOWNLOAD_FINISH");
			if(stateMessage > 0){
				DorvaZoGlobal.ms_c_GLView.nativeMessage(mObject,DOWNLOAD_PROGRESS,String.valueOf(stateMessage));
			}
			break;
		}
		
		DorvaZoGlobal.ms_c_GLView.nativeMessage(mObject,state,talk);
	}

	
	/**
	 * Returns the bytes each thread already wrote. It resumes only if the saved URL file name,
	 * size and thread count all match and the tmp file exists. Otherwise it deletes the tmp file,
	 * saves the new identity and returns zeros, e.g. [100,0,50,0] on a matching re-run.
	 */
	private int[] checkRecord(String url,File downloadFile,int num,int fileSize){
		
		SharedPreferences preferences = mContext.getSharedPreferences(DorvaZoGlobal.preferencesName, Context.MODE_PRIVATE);	
        // Only the part after the last '/' is compared, so two URLs ending in the same file name
        // match each other.
        String urlName = url.substring(url.lastIndexOf("/")+1);
        String retriveRecord = preferences.getString(urlNameRecord,"");
        int retriveSize = preferences.getInt(sizeRecord, 0);
        int retriveNum = preferences.getInt(numRecord, 0); 
        if((retriveRecord.compareTo(urlName) == 0) &&retriveSize==fileSize && retriveNum == num && downloadFile.exists()){
        	int [] readRecord = new int[num];
        	for(int i =0 ; i < num ; i++){
            	readRecord[i] = preferences.getInt(currentRecord+i, 0);	
        	}
        	
			return readRecord;
        }        
        else{ 
        	downloadFile.delete();
        	SharedPreferences.Editor preferencesEditor = preferences.edit();
        	preferencesEditor.putString(urlNameRecord, urlName);
        	preferencesEditor.putInt(sizeRecord, fileSize);
        	preferencesEditor.putInt(numRecord , num);
        	int [] readRecord = new int[num];
        	for(int i = 0 ; i < num ; i++){
        		readRecord[i] = 0;
            	preferencesEditor.remove(currentRecord+i);
        	}
        	preferencesEditor.commit();
        	return readRecord;
        }
	}
	
	/**
	 * Under the lock, reports the bytes as progress, then adds them to this thread's saved count
	 * with a synchronous commit, once per read.
	 */
	private void updataRecord(int threadID,int downloadSize){
		
		synchronized(lock){
			sendMessage(DOWNLOAD_PROGRESS,downloadSize);
			SharedPreferences preferences = mContext.getSharedPreferences(DorvaZoGlobal.preferencesName, Context.MODE_PRIVATE);	
			int currentSize = downloadSize + preferences.getInt(currentRecord + threadID, 0);	
			SharedPreferences.Editor preferencesEditor= preferences.edit();
			preferencesEditor.putInt(currentRecord + threadID, currentSize);
			preferencesEditor.commit();
		}
	}
	
	/**
	 * Uses threadNum from the current download to remove every per-thread key.
	 */
	private void deleteRecord(){
		SharedPreferences preferences = mContext.getSharedPreferences(DorvaZoGlobal.preferencesName, Context.MODE_PRIVATE);	
		SharedPreferences.Editor preferencesEditor= preferences.edit();
		preferencesEditor.remove(urlNameRecord);
		preferencesEditor.remove(sizeRecord);
		preferencesEditor.remove(numRecord);
		for(int i = 0 ; i < threadNum ; i ++){
			preferencesEditor.remove(currentRecord+i);
		}
		preferencesEditor.commit();
	}
	
	class DownloadAll extends Thread {
		private String urlStr;
		private String fileName;
		
		public DownloadAll(String urlStr, int num, String filePathName) {

			this.urlStr = urlStr;
			// The constructor resets the outer download state, so a second start() on the same
			// instance overwrites it.
			threadNum = num;
			realFileName = filePathName;
			fileName = filePathName + ".tmp";
			downloadFinish = new boolean[num];
			threadRunning = new boolean[num];
		}

		public void run() {

			try {
				stateMessage = 0;
				URL url = new URL(urlStr);
				// A name without '/' makes substring throw, which the catch reports as error 0.
				File path = new File(fileName.substring(0,fileName.lastIndexOf("/")));
				if (!path.exists()) {
					path.mkdirs();
				}
				File downloadFile = new File(fileName);
				URLConnection connection = url.openConnection();
				connection.setConnectTimeout(15000);
				// A missing or unknown length (-1) sends error 2 without starting any thread.
				int fileSize = connection.getContentLength();
				if (fileSize > 0) {
					sendMessage(DOWNLOAD_START,fileSize);
					int pieceSize;
					int [] initPosition = checkRecord(urlStr,downloadFile,threadNum,fileSize);
					// Bytes already on disk are reported as progress first, so the reported total
					// resumes where the last run stopped.
					for(int i = 0 ; i < threadNum ; i ++){
						if (initPosition[i] > 0) {
							sendMessage(DOWNLOAD_PROGRESS,initPosition[i]);
						}
					}
					// E.g. size 10 with 4 threads gives pieceSize 2 and ranges 0-1, 2-3, 4-5, 6-9;
					// the last range takes the remainder, and each start is moved forward by the
					// resumed count.
					pieceSize = fileSize / threadNum;

					// Set before any DownloadOne starts, because their read loops exit as soon as
					// it is false.
					downloadLoop = true;
					for (int i = 0; i < threadNum; i++) {
						DownloadOne mDownOne;
						if (i == (threadNum - 1)) {
							mDownOne = new DownloadOne(i, url, downloadFile,
									pieceSize * i + initPosition[i], fileSize - 1);
						} else {
							mDownOne = new DownloadOne(i, url, downloadFile,
									pieceSize * i + initPosition[i], pieceSize * (i + 1) - 1);
						}
						mDownOne.start();
					}
				} else {
					sendMessage(DOWNLOAD_ERROR,2);
				}
			} catch (Exception e) {
				e.printStackTrace();
				sendMessage(DOWNLOAD_ERROR,0);
			}
		}
	}
	
	/**
	 * Only the first failing thread reports. It clears downloadLoop under the lock so the others
	 * leave their read loops, then spins without the lock, which their progress updates need, until
	 * none is marked running. Its own flag is cleared first, so the wait never counts it.
	 */
	void oneSendError(int threadID, int msg){
		
		threadRunning[threadID] = false;
		boolean first;
		synchronized(lock){
			first = downloadLoop;
			downloadLoop = false;
		}
		if(first){
			int i = 0;
			// 等待所有下载线程结束后再报告错误
			do {
				for(i = 0 ; i < threadNum ; i ++){ 
					if(threadRunning[i])
						break;				
				} 
			} while (i != threadNum);
			sendMessage(DOWNLOAD_ERROR,msg);
		}
	}
	/**
	 * Fetches the inclusive byte range curPosition..endPosition into the shared file, retrying on
	 * connection resets.
	 */
	class DownloadOne extends Thread {

		private int curPosition;
		private int endPosition;
		private int mThreadID;
		private File mFile;
		private URL mUrl;
		public DownloadOne(int threadID, URL url, File file, int startSize,
				int endSize) {
			mThreadID = threadID;
			mUrl = url;
			mFile = file;
			curPosition = startSize;
			endPosition = endSize;
			downloadFinish[mThreadID] = false;
		}

		public void run() {

			boolean allFinish = false;
			InputStream mInput = null;
			RandomAccessFile mAccessFile = null;
			byte[] buf = new byte[1048576];
			// curPosition advances with every write, so a retry requests only the bytes still
			// missing.
			boolean needReconect = true;
			DorvaZoLog.d(DorvaZoLog.Tag.DOWNLOAD,"mThreadID:" + mThreadID + "Run");
			threadRunning[mThreadID] = true;
			while(needReconect){
				needReconect = false;
				try {
					// A resumed piece that is already complete skips the request and goes straight
					// to the finish check.
					if (curPosition <= endPosition) {
						DorvaZoLog.d(DorvaZoLog.Tag.DOWNLOAD,"mThreadID:" + mThreadID + "start = " + curPosition + "; end = " + endPosition);
						URLConnection connection = mUrl
								.openConnection();
						connection.setConnectTimeout(15000);
						connection.setAllowUserInteraction(true);
						// HTTP ranges include both ends, e.g. "bytes=6-9" asks for 4 bytes.
						connection.setRequestProperty("Range", "bytes="
								+ curPosition + "-" + endPosition);
						mAccessFile = new RandomAccessFile(mFile, "rw");
						// Each thread seeks to its own offset, so the pieces fill separate regions
						// of one file.
						mAccessFile.seek(curPosition);
						mInput = connection.getInputStream();

						int len;

						while ((curPosition <= endPosition) && downloadLoop
								&& (len = mInput.read(buf)) >= 0) {
							mAccessFile.write(buf, 0, len);
							curPosition += len;
							// Saving after each write lets a later run resume from this exact
							// byte.
							updataRecord(mThreadID,len);	        		  
						}
					}
					// Each thread checks every flag after its own range, under the lock, so only
					// the last to finish sees all finished and does the rename.
					synchronized (lock) {
						if (curPosition > endPosition) {
							downloadFinish[mThreadID] = true;
						}
						int i = 0;
						for (i = 0; i < threadNum; i++) {
							if (!downloadFinish[i]) {
								break;
							}
						}

						if (i == threadNum) {
							allFinish = true;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Error codes sent: 0 for unknown errors or a null message, 1 for a full disk
					// and 2 for timeouts or an unreachable network; reset-type errors retry
					// instead.
					if(e.getMessage() == null){
						oneSendError(mThreadID,0);
					}
					else if(e.getMessage().toUpperCase().contains("ECONNRESET") || 
					   e.getMessage().toLowerCase().contains("unexpected end of stream") ||
					   e.getMessage().toLowerCase().contains("connection reset by peer")){
					 // Another pass of the outer loop opens a new connection from the current
					 // position.
					 needReconect = true;
					}
					else if(e.getMessage().toUpperCase().contains("ENOSPC") ||
					   e.getMessage().toLowerCase().contains("no space left on device")){
					  oneSendError(mThreadID,1);
					}				
					else if(e.getMessage().toUpperCase().contains("ETIMEDOUT") ||
					   e.getMessage().toLowerCase().contains("connection timed out")||
					   e.getMessage().toUpperCase().contains("ENETUNREACH")){
					  oneSendError(mThreadID,2);
					}	
					else{
					  oneSendError(mThreadID,0);
					}
				} finally {
					// Both streams are closed before any retry reopens them.
					try {
						if (mInput != null) {
							mInput.close();
						}
						if (mAccessFile != null) {
							mAccessFile.close();
						}

					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			}
			// Only the thread whose check found every flag set reaches this, so the record is
			// cleared and the file renamed once.
			if (allFinish) {
				deleteRecord();
				// Drops the ".tmp" suffix, giving the path passed to start().
				mFile.renameTo(new File(realFileName));
				sendMessage(DOWNLOAD_FINISH,0);
			}
			// Cleared on this exit path too, so another thread waiting in oneSendError can stop
			// spinning.
			threadRunning[mThreadID] = false;
			DorvaZoLog.d(DorvaZoLog.Tag.DOWNLOAD,"mThreadID:" + mThreadID + "Exit");
		    
		}
	}
}
