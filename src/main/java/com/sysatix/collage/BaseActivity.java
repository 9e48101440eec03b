/*
 * Shared base for the app's screens. On every resume and pause it reports the screen to
 * StatisticsHelper and TapjoyDelegate, and it builds one BitmapManager per activity instance on
 * first use. A static helper turns density-independent pixels into device pixels.
 */
package com.sysatix.collage;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import com.sysatix.collage.image.BitmapManager;
import com.sysatix.collage.util.StatisticsHelper;
import com.sysatix.collage.util.TapjoyDelegate;

import java.io.File;

/**
 * Base of every screen: reports page starts and ends, and keeps one BitmapManager per activity.
 */
public class BaseActivity extends Activity {

	/** The folder that saved collages go into. */
	public static final File IMAGE_DIRECTORY = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Collage");

	private BitmapManager bitmapManager;

	/**
	 * Adds 0.5 before the int cast so that positive results round to the nearest pixel; e.g. 3 dip
	 * at density 1.5 gives 4.5 + 0.5 = 5.0, so 5.
	 */
	public static int dip2px(Context context, int dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public BitmapManager getBitmapManager() {
		// Built on the first call and reused after that, so a screen that never loads a photo
		// never creates one.
		if (bitmapManager == null) {
			bitmapManager = new BitmapManager(this);
		}
		return bitmapManager;
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatisticsHelper.onEnterActivity(this);
		TapjoyDelegate.getInstance().onResume(this);
	}

	@Override
	protected void onPause() {
		// Reporting runs before super.onPause(), which mirrors onResume, where it runs after
		// super.
		StatisticsHelper.onLeaveActivity(this);
		TapjoyDelegate.getInstance().onPause(this);
		super.onPause();
	}
}
