package com.tapjoy;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the ad service, which is not served: a connect makes the one instance, whose pause
 * and resume only log a line. No ad is shown and nothing is sent.
 */
public final class TapjoyConnect {

	private static final String TAG = "TapjoyConnect";

	private static TapjoyConnect instance;

	private TapjoyConnect() {
	}

	public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
		Log.i(TAG, "requestTapjoyConnect " + appId);
		instance = new TapjoyConnect();
	}

	/**
	 * Null before requestTapjoyConnect, as the real service answers.
	 */
	public static TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}

	public void appPause() {
		Log.i(TAG, "appPause");
	}

	public void appResume() {
		Log.i(TAG, "appResume");
	}
}
