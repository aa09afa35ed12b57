/*
 * Sets up native font support when an instance is built and releases it when the object is
 * finalized.
 */
package com.DorvaZo.sdk;

public class DorvaZoFont {

	public native void FontInitJni();

	public native void FontUninitJni();

	public DorvaZoFont() {
		FontInitJni();
	}

	protected void finalize() {
		FontUninitJni();
	}
}
