/*
 * Wraps one TCP connection for the game, identified by mId, and reports to the GL view through
 * socketMessage with event codes 1 connected, 2 data, 3 stream ended, 0 error. One reader thread
 * owns the input, while Send writes on the caller's thread. A data event hands over a buffer that
 * the next read reuses, so the reader blocks until the game calls isReaded.
 */
package com.DorvaZo.sdk;

import android.os.SystemClock;

import com.DorvaZo.sdk.utils.DorvaZoLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

class SocketCon {

	private Socket mClient = null;
	private OutputStream mOutput = null;
	/**
	 * sendMessage drops every event while this is true.
	 */
	private volatile boolean isClosed = true;
	private boolean isRunning = false;
	private Thread thread = null;
	private volatile boolean readed;
	private int mPort;
	private String mAddr;
	private int mId;

	public SocketCon(int id) {
		this.mId = id;
		isClosed = true;
	}

	private void sendMessage(int event, byte[] buffer, int len) {
		if (!isClosed) {
			DorvaZoLog.d(DorvaZoLog.Tag.SOCKET, "sendMessage event:"+event);
			DorvaZoGlobal.ms_c_GLView.socketMessage(mId, event, buffer, len);
		}
	}

	public void isReaded() {
		this.readed = true;
	}

	public void Connect(String addr, int port) {
		this.mAddr = addr;
		this.mPort = port;
		// Only one reader thread exists at a time; the thread clears this field itself when it
		// ends, which allows a new Connect.
		if(thread == null){
			thread = new Thread() {
				@Override
				public void run() {
					// Set before the socket opens, so Connect's wait below ends as soon as the
					// thread starts, not when the connection succeeds; a failed connect arrives
					// later as event 0.
					isClosed = false;
					try {
						mClient = new Socket(mAddr, mPort);
						if (mClient != null) {
							mOutput = mClient.getOutputStream();
							sendMessage(1, null, 0);
							
							if (mClient!=null) {
								InputStream input = mClient.getInputStream();
								byte[] buffer = new byte[16384];
								int n = 0;
								while (mClient != null
										&& mClient.isConnected()) {
									n = input.read(buffer);
									if (n == 0) {
										SystemClock.sleep(1);
										continue;
									}
									if (n < 0) {
										break;
									}
									// Cleared before the event is sent, so an isReaded call made
									// during socketMessage is not lost.
									readed = false;
									sendMessage(2, buffer, n);
									// 等待游戏读取完数据
									while (!readed) {
										try {
											sleep(1);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
								}
								sendMessage(3, null, 0);
								Close();
								thread = null;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						sendMessage(0, null, 0);
						// The socket is closed, but not marked closed: Connect may still be waiting
						// to see the flag cleared.
						try {
							if (mClient != null)
								mClient.close();
						} catch (IOException ignored) {
						}
						thread = null;
					}
				}

			};
			thread.start();
			while (isClosed) {
				SystemClock.sleep(1);
			}
		}else {
			DorvaZoLog.e(DorvaZoLog.Tag.SOCKET, "socket is connected ,cant connected towice");
			sendMessage(0, null, 0);
		}
	}

	/**
	 * Does nothing until the reader thread has opened the output stream.
	 */
	public void Send(byte[] buffer) {
		try {
			if (mOutput != null) {
				mOutput.write(buffer);
				mOutput.flush();
			}
		} catch (IOException e) {
			sendMessage(0, null, 0);
			e.printStackTrace();
		}
	}

	public void Close() {
		// Acts only while the connection is open. Shutting down the input makes a blocked read in
		// the reader thread return end of stream, which ends its loop.
		if (!isClosed) {
			isClosed = true;
			try {
				if (mClient != null && mClient.isConnected()) {
					mClient.shutdownInput();
					mClient.shutdownOutput();
					mClient.close();
					mClient = null;
				}
			} catch (IOException e) {
				sendMessage(0, null, 0);
				e.printStackTrace();
				try {
					mClient.close();
				} catch (IOException ignored) {
				}
				mClient = null;
			}	
		}
	}
}
