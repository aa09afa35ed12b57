/*
 * Two callbacks, one for each button answer, for a caller to implement.
 */
package com.DorvaZo.sdk.platform;

public interface DorvaZoExitAppCallback {

	void onPositiveButton();

	void onNegativeButton();
}
