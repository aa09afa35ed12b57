/*
 * Wraps the edit view used for text entry. close marks the input closed at once, then hides the
 * soft keyboard and the edit view later on the UI thread.
 */
package com.DorvaZo.sdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * The game's text input: an edit view with the soft keyboard.
 */
public class DorvaZoInput {

	public boolean isOpen = false;
	private Activity mActivity;
	private EditText mEdit;

	public DorvaZoInput(Activity activity, EditText edit) {
		mActivity = activity;
		mEdit = edit;
	}

	public void close() {
		// isOpen turns false before the UI work runs, so a caller reading it right after close
		// sees it closed while the keyboard may still be on screen.
		isOpen = false;
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) mActivity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mEdit.getWindowToken(), 0);
				mEdit.setVisibility(View.GONE);
			}
		});
	}
}
