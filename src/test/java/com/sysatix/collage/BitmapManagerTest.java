/*
 * Robolectric tests of BitmapManager's loading: a photo above the pixel budget comes back sampled
 * down, and an EXIF orientation tag turns the decoded pixels. Each test writes its JPEG into the
 * cache directory through Collages.jpeg.
 */
package com.sysatix.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;

import com.sysatix.collage.image.BitmapManager;
import com.sysatix.collage.model.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BitmapManagerTest {

	private static BitmapManager manager(Context context) {
		// Turns off the shared configuration's bigPicture flag before each manager is built; the
		// 512 result below depends on that setting.
		Configuration.getInstance(context).bigPicture = false;
		return new BitmapManager(context);
	}

	@Test
	public void aPhotoOverThePixelBudgetIsSampledDownToFit() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Uri uri = Collages.jpeg(context.getCacheDir(), "big.jpg", 1024, 1024, Color.RED, Color.BLUE);
		Bitmap bitmap = manager(context).loadScaledBitmap(uri);
		// A 1024 by 1024 photo is halved on each side to 512 by 512, which is a quarter of the
		// pixels.
		assertEquals(512, bitmap.getWidth());
		assertEquals(512, bitmap.getHeight());
		// sampled to the very size asked for, the opened photo is still usable
		Bitmap opened = manager(context).open(uri, 512, 512);
		assertFalse(opened.isRecycled());
		// Point (10, 10) lies in the red left half at any scale.
		assertTrue(Collages.near(opened.getPixel(10, 10), Color.RED));
	}

	@Test
	public void aPhotoIsTurnedByItsExifOrientation() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Uri uri = Collages.jpeg(context.getCacheDir(), "turned.jpg", 200, 100, Color.RED, Color.BLUE);
		ExifInterface exif = new ExifInterface(uri.getPath());
		// The tag is saved into the file itself, so the loader has to read it back from disk.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();

		Bitmap bitmap = manager(context).loadScaledBitmap(uri);
		// The quarter turn swaps the sides, so the 200 by 100 photo comes back 100 wide and 200
		// tall.
		assertEquals(100, bitmap.getWidth());
		assertEquals(200, bitmap.getHeight());
		// turned clockwise: the red left half is now on top
		assertTrue(Collages.near(bitmap.getPixel(50, 20), Color.RED));
		assertTrue(Collages.near(bitmap.getPixel(50, 180), Color.BLUE));
	}
}
