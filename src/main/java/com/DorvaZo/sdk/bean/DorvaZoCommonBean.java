package com.DorvaZo.sdk.bean;

import android.app.Activity;

import com.DorvaZo.sdk.exception.DorvaZoParamsNotMatchException;
import com.DorvaZo.sdk.utils.DorvaZoLog;

import java.util.ArrayList;
import java.util.Map;

/**
 * The parameters of one script call, taken out of the SDK center's map under the call's key.
 * Parameter 0 is the script object that gets the answer; parameter 1, when there, a custom
 * message.
 */
public class DorvaZoCommonBean {

	protected final ArrayList<String> params;
	private int object;
	private String customMsg;

	public DorvaZoCommonBean(Activity activity, String key, Map<String, ArrayList<String>> methodParamsMap)
			throws DorvaZoParamsNotMatchException {
		params = methodParamsMap.remove(key);
		if (params == null) {
			throw notMatched("no params for key " + key);
		}
		try {
			object = Integer.parseInt(params.get(0));
		} catch (RuntimeException e) {
			throw notMatched(e.toString());
		}
		customMsg = params.size() > 1 ? params.get(1) : null;
	}

	/**
	 * Logs the mismatch; a bean may be built off the UI thread, so there is no toast.
	 */
	protected DorvaZoParamsNotMatchException notMatched(String reason) {
		String msg = getClass().getSimpleName() + " params not matched:" + params + " " + reason;
		DorvaZoLog.e(DorvaZoLog.Tag.THIRDSDK, msg);
		return new DorvaZoParamsNotMatchException(msg);
	}

	public int getObject() {
		return object;
	}

	public String getCustomMsg() {
		return customMsg;
	}
}
