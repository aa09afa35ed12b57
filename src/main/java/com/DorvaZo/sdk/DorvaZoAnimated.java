package com.DorvaZo.sdk;

import android.app.Activity;
import android.widget.ImageView;

/**
 * The view that shows the engine's frame animations; the engine reaches it through
 * DorvaZoGlobal.ms_c_Animated.
 */
public class DorvaZoAnimated {

	private Activity mActivity;
	private ImageView mImageView;

	public DorvaZoAnimated(Activity activity, ImageView imageView) {
		mActivity = activity;
		mImageView = imageView;
	}
}
