/*
 * Reads a pay call's extra parameters on top of the common ones, so a pay call needs at least
 * three entries.
 */
package com.DorvaZo.sdk.bean;

import android.app.Activity;

import com.DorvaZo.sdk.exception.DorvaZoParamsNotMatchException;

import java.util.ArrayList;
import java.util.Map;

/**
 * A pay call: parameter 1 is the server id, parameter 2 the count.
 */
public class DorvaZoPayInfoBean extends DorvaZoCommonBean {

	private String serverid;
	private int count;

	public DorvaZoPayInfoBean(Activity activity, String key, Map<String, ArrayList<String>> methodParamsMap)
			throws DorvaZoParamsNotMatchException {
		super(activity, key, methodParamsMap);
		// A missing entry or a count that is not a number, such as "abc", becomes the same
		// not-matched exception that the base class throws.
		try {
			serverid = params.get(1);
			count = Integer.parseInt(params.get(2));
		} catch (RuntimeException e) {
			throw notMatched(e.toString());
		}
	}

	public String getServerid() {
		return serverid;
	}

	public int getCount() {
		return count;
	}
}
