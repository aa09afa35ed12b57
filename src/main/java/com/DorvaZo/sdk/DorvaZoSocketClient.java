/*
 * Keeps one SocketCon per connection id and routes each call to it. Only Connect creates an entry,
 * so Send, Close and isReaded on an unknown id do nothing.
 */
package com.DorvaZo.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * The engine's socket calls, handed on to one SocketCon per connection id.
 */
public class DorvaZoSocketClient {

	private final Map<Integer, SocketCon> connections = new HashMap<Integer, SocketCon>();

	/**
	 * Synchronized so that the check and the insert happen as one step if calls arrive on
	 * different threads. Close leaves the entry in the map, so a later Connect with the same id
	 * reuses it.
	 */
	private synchronized SocketCon get(int id, boolean create) {
		SocketCon con = connections.get(id);
		if (con == null && create) {
			con = new SocketCon(id);
			connections.put(id, con);
		}
		return con;
	}

	public void Connect(int id, String addr, int port) {
		get(id, true).Connect(addr, port);
	}

	public void Send(int id, byte[] buffer) {
		SocketCon con = get(id, false);
		if (con != null) {
			con.Send(buffer);
		}
	}

	public void Close(int id) {
		SocketCon con = get(id, false);
		if (con != null) {
			con.Close();
		}
	}

	public void isReaded(int id) {
		SocketCon con = get(id, false);
		if (con != null) {
			con.isReaded();
		}
	}
}
