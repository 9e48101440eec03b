/*
 * Wraps the TapjoyConnect library behind a lazily created shared instance. It forwards connect and
 * app pause and resume calls, logging each one with its context. Any exception from these library
 * calls is printed and swallowed, so callers never see a failure.
 */
package com.sysatix.collage.util;

import android.content.Context;
import android.util.Log;

import com.tapjoy.TapjoyConnect;

public class TapjoyDelegate
{
	private static final String TAG = "tapjoydelegate";
	
	private static final String TAPJOY_APP_ID = "YOUR_TAPJOY_APP_ID";
	private static final String TAPJOY_SECRET_KEY = "YOUR_TAPJOY_SECRET_KEY";
	
	private static TapjoyDelegate sInstance;
	
	/**
	 * Creates the instance on the first call. Later calls return that same object.
	 */
	public static TapjoyDelegate getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new TapjoyDelegate();
		}
		
		return sInstance;
	}
	
	public void connect(Context ctx)
	{
		Log.d(TAG, "TapjoyDelegate.connect, ctx=" + ctx);		
		try {
			TapjoyConnect.requestTapjoyConnect(ctx.getApplicationContext(), TAPJOY_APP_ID, TAPJOY_SECRET_KEY);
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	}
	
	public void onPause(Context ctx)
	{
		Log.d(TAG, "TapjoyDelegate.onPause, ctx=" + ctx);
		try {
			// Uses the instance that requestTapjoyConnect set up, so connect should run before the
			// pause and resume calls.
			TapjoyConnect.getTapjoyConnectInstance().appPause();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void onResume(Context ctx)
	{
		Log.d(TAG, "TapjoyDelegate.onResume, ctx=" + ctx);
		try {
			TapjoyConnect.getTapjoyConnectInstance().appResume();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
