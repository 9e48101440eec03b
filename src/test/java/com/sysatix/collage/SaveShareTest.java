/*
 * Saves and shares collages end to end. A two-colour JPEG made by the Collages helper is put in a
 * cell, and the save or share button is pressed. The test then polls until a toast appears, reads
 * the saved file's path from it, and decodes the JPEG to check its size and pixels. Other tests
 * cover a save whose folder cannot be written, the larger size chosen in the settings screen, and
 * the share chooser's intent.
 */
package com.sysatix.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.sysatix.collage.funcy.FuncyType;
import com.sysatix.collage.funcy.Resources;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class SaveShareTest {

	@Before
	public void setUp() throws Exception {
		Collages.freshConfiguration();
	}

	/** Fills the left cell with a red and blue photo, presses a button, and waits for the saved file. */
	private static File saveWith(CollageActivity activity, int button) throws Exception {
		// Fills the left cell with the photo and then checks the result.
		Uri photo = Collages.jpeg(activity.getCacheDir(), "photo.jpg", 400, 300, Color.RED, Color.BLUE);
		Collages.fill(activity, 80, 160, photo);

		activity.findViewById(button).performClick();
		// Polling stops at the first toast or after 20 seconds, running Collages.idle every 20 ms.
		// If no toast has come, getTextOfLatestToast gives null and the substring call throws.
		long end = System.currentTimeMillis() + 20000;
		while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			Collages.idle();
		}
		String toast = ShadowToast.getTextOfLatestToast();
		// The path starts at the toast's first '/'. The file must lie directly in IMAGE_DIRECTORY
		// and have been passed to the media scanner.
		File file = new File(toast.substring(toast.indexOf('/')));
		assertTrue(toast, file.isFile());
		assertEquals(BaseActivity.IMAGE_DIRECTORY, file.getParentFile());
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getAbsolutePath()));
		return file;
	}

	private static Bitmap decode(File file) throws Exception {
		// try-with-resources closes the stream once the bitmap is decoded.
		try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
			return BitmapFactory.decodeStream(in);
		}
	}

	@Test
	public void saveWritesTheCollageAsA512Jpeg() throws Exception {
		ActivityController<CollageActivity> controller = Collages.open(FuncyType.COLLAGE, Resources.LAYOUT_COLLAGE[0]);
		CollageActivity activity = controller.get();
		activity.findViewById(R.id.collage_style).performClick();
		((SeekBar) activity.findViewById(R.id.seekBarStyleColorTmp)).setProgress(18);
		Collages.tap(activity.getFuncyPanel(), 80, 160);
		Collages.fill(activity, 80, 160, Collages.jpeg(activity.getCacheDir(), "photo.jpg", 400, 300, Color.RED, Color.BLUE));
		// recreated with its photo, so the filled cell is first drawn in the save
		controller.recreate();
		Collages.idle();
		File file = saveWith(controller.get(), R.id.collage_save);

		Bitmap saved = decode(file);
		assertEquals(512, saved.getWidth());
		assertEquals(512, saved.getHeight());
		// x 60 and x 230 both fall in the filled left cell and show the photo's red and blue
		// parts. x 384 is in the right cell, which stays light grey.
		assertTrue(Collages.near(saved.getPixel(60, 256), Color.RED));
		assertTrue(Collages.near(saved.getPixel(230, 256), Color.BLUE));
		assertTrue(Collages.near(saved.getPixel(3, 256), 0xFF0B9A36));
		assertTrue(Collages.near(saved.getPixel(508, 256), 0xFF0B9A36));
		assertTrue(Collages.near(saved.getPixel(384, 256), Color.LTGRAY));
	}

	@Test
	public void aSaveThatCannotWriteItsFileNeverSaysItSaved() throws Exception {
		CollageActivity activity = Collages.open(FuncyType.COLLAGE, Resources.LAYOUT_COLLAGE[0]).get();
		// a plain file stands where the picture folder goes
		File[] old = BaseActivity.IMAGE_DIRECTORY.listFiles();
		for (int i = 0; old != null && i < old.length; i++) {
			old[i].delete();
		}
		BaseActivity.IMAGE_DIRECTORY.delete();
		BaseActivity.IMAGE_DIRECTORY.getParentFile().mkdirs();
		// With a plain file at the folder's path, nothing can be written into that folder.
		assertTrue(BaseActivity.IMAGE_DIRECTORY.createNewFile());
		try {
			activity.findViewById(R.id.collage_save).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			long end = System.currentTimeMillis() + 20000;
			// Waits up to 20 seconds for the progress dialog to close. The latest toast may be
			// absent, but it must not contain "save to".
			while (dialog.isShowing() && System.currentTimeMillis() < end) {
				Thread.sleep(20);
				Collages.idle();
			}
			assertFalse(dialog.isShowing());
			String toast = ShadowToast.getTextOfLatestToast();
			assertFalse(toast, toast != null && toast.contains("save to"));
		} finally {
			// The plain file is removed even when an assertion fails, so the folder path is free
			// for later tests.
			BaseActivity.IMAGE_DIRECTORY.delete();
		}
	}

	@Test
	public void bigPictureSetInSettingsSavesA1024Jpeg() throws Exception {
		ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
		CheckBox box = (CheckBox) settings.get().findViewById(R.id.setting_export_bigpicture);
		// A click only when unchecked leaves the box checked whatever the stored value was.
		if (!box.isChecked()) {
			box.performClick();
		}
		// The settings activity is taken down before the collage opens, and the save must then be
		// 1024 pixels square instead of 512.
		settings.pause().stop().destroy();

		CollageActivity activity = Collages.open(FuncyType.COLLAGE, Resources.LAYOUT_COLLAGE[0]).get();
		Bitmap saved = decode(saveWith(activity, R.id.collage_save));
		assertEquals(1024, saved.getWidth());
		assertEquals(1024, saved.getHeight());
	}

	@Test
	public void shareSendsTheSavedFileOfATwoTriangleShapeNeverDrawnBefore() throws Exception {
		// on a device the GPU draws the screen, so the save is the first software draw
		Intent open = Collages.intent(FuncyType.SHAPE, Resources.SHAPES_LAYOUTS[Resources.SIMPLE_SHAPE_COUNT]);
		CollageActivity activity = Robolectric.buildActivity(CollageActivity.class, open).setup().get();
		Collages.fill(activity, 260, 260, Collages.jpeg(activity.getCacheDir(), "green.jpg", 400, 300, Color.GREEN, Color.GREEN));
		File file = saveWith(activity, R.id.collage_share);
		Bitmap saved = decode(file);
		// After (260, 260) is filled with green, the test expects (416, 416) to be green and (96,
		// 96) to be red.
		assertTrue(Collages.near(saved.getPixel(96, 96), Color.RED));
		assertTrue(Collages.near(saved.getPixel(416, 416), Color.GREEN));

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps an ACTION_SEND of type image/jpeg whose EXTRA_STREAM is the file URI
		// of the saved JPEG.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
