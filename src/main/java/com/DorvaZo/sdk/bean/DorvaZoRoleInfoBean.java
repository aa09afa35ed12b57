/*
 * Bean for a role call. It adds nothing to the common reading of parameter 0 as the script object
 * and parameter 1 as a message.
 */
package com.DorvaZo.sdk.bean;

import android.app.Activity;

import com.DorvaZo.sdk.exception.DorvaZoParamsNotMatchException;

import java.util.ArrayList;
import java.util.Map;

public class DorvaZoRoleInfoBean extends DorvaZoCommonBean {

	public DorvaZoRoleInfoBean(Activity activity, String key, Map<String, ArrayList<String>> methodParamsMap)
			throws DorvaZoParamsNotMatchException {
		super(activity, key, methodParamsMap);
	}
}
