/*
 * After the base activity's setup, the game starts through enterGame with a TencentImpl built on
 * this activity and the base handler.
 */
package com.tencent.tmgp.hsxy;

import android.os.Bundle;

import com.EvveTor.sdk.baseactivity.DorvaZoBaseGameActivity;
import com.tencent.tmgp.hsxy.sdkimpl.TencentImpl;

public class MainActivity extends DorvaZoBaseGameActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		enterGame(this, new TencentImpl(this, baseGameActivityHandler));
	}
}
