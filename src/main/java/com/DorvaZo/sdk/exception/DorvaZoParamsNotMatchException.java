package com.DorvaZo.sdk.exception;

/**
 * The parameters a script stored for a call do not fit the call.
 */
public class DorvaZoParamsNotMatchException extends Exception {

	private static final long serialVersionUID = 1L;

	public DorvaZoParamsNotMatchException(String message) {
		super(message);
	}
}
