/*
 * Robolectric tests that drive CollageActivity the way a user does, through the Collages helpers.
 * They open templates of each type, choose and edit photos for cells, drag and pinch a photo,
 * recreate the activity, and tap through a shape's transparent part. Each test starts from freshly
 * read settings and writes its photos into the application's cache directory. Results are checked
 * against the nine image-matrix values of cells and against bitmaps drawn from the views.
 */
package com.sysatix.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.sysatix.collage.funcy.BackgroundFuncyView;
import com.sysatix.collage.funcy.BaseFuncyPanel;
import com.sysatix.collage.funcy.BaseFuncyView;
import com.sysatix.collage.funcy.CollageFuncyView;
import com.sysatix.collage.funcy.FuncyType;
import com.sysatix.collage.funcy.Resources;
import com.sysatix.collage.funcy.TextSticker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CollageActivityTest {

	private File dir;

	@Before
	public void setUp() throws Exception {
		// Drops the loaded settings so that a configuration changed by an earlier test is not
		// reused.
		Collages.freshConfiguration();
		dir = RuntimeEnvironment.getApplication().getCacheDir();
	}

	/**
	 * Counts fully opaque pixels whose red and blue are equal and whose red lies in [min, max];
	 * green is never checked. E.g. with 200 and 208, (204, 204, 204) counts but (204, 204, 210)
	 * does not.
	 */
	private static int count(Bitmap bitmap, int min, int max) {
		int n = 0;
		for (int y = 0; y < bitmap.getHeight(); y++) {
			for (int x = 0; x < bitmap.getWidth(); x++) {
				int c = bitmap.getPixel(x, y);
				if (Color.alpha(c) == 255 && Color.red(c) >= min && Color.red(c) <= max && Color.red(c) == Color.blue(c)) {
					n++;
				}
			}
		}
		return n;
	}

	/**
	 * Copies the cell's image matrix into nine floats, so tests can index them with
	 * Matrix.MSCALE_X, MTRANS_X and so on.
	 */
	private static float[] values(BaseFuncyView cell) {
		float[] values = new float[9];
		cell.getImageMatrix().getValues(values);
		return values;
	}

	/**
	 * Sets the panel's layout size and then runs the main looper, so the new layout is done before
	 * the caller measures.
	 */
	private static void resize(BaseFuncyPanel panel, int size) {
		ViewGroup.LayoutParams params = panel.getLayoutParams();
		params.width = size;
		params.height = size;
		panel.setLayoutParams(params);
		Collages.idle();
	}

	@Test
	public void everyKindOfTemplateOpensWithItsCellsDrawn() {
		// Each pair is a FuncyType ordinal followed by a layout resource: ordinal 1 with a
		// LAYOUT_COLLAGE entry, 2 with a SHAPES_LAYOUTS entry and 0 with a STYLES_LAYOUTS entry.
		int[][] templates = { { 1, Resources.LAYOUT_COLLAGE[2] }, { 2, Resources.SHAPES_LAYOUTS[19] }, { 0, Resources.STYLES_LAYOUTS[1] } };
		for (int[] template : templates) {
			CollageActivity activity = Collages.open(FuncyType.values()[template[0]], template[1]).get();
			// onCreate sizes the panel to the display's width, which is 320 under the test
			// display.
			assertEquals(320, activity.getFuncyPanel().getWidth());
			assertFalse(activity.getFuncyPanel().getFuncyViews().isEmpty());
			for (BaseFuncyView cell : activity.getFuncyPanel().getFuncyViews()) {
				Bitmap drawn = Collages.draw(cell);
				assertTrue(count(drawn, 200, 208) > 2000);
				assertTrue(count(drawn, 220, 250) > 20);
			}
			// laid out again at twice the size and then at its own, the cells follow the panel
			BaseFuncyView first = activity.getFuncyPanel().getFuncyViews().get(0);
			BaseFuncyView last = activity.getFuncyPanel().getFuncyViews().get(activity.getFuncyPanel().getFuncyViews().size() - 1);
			// The first cell's width and the last cell's left edge are recorded now, so the return
			// to 320 can be checked against them exactly.
			int width = first.getWidth(), left = last.getLeft();
			resize(activity.getFuncyPanel(), 640);
			// At double size a tolerance of 3 pixels allows for rounding; back at 320 both values
			// must match to the pixel.
			assertEquals(2 * width, first.getWidth(), 3);
			resize(activity.getFuncyPanel(), 320);
			assertEquals(width, first.getWidth());
			assertEquals(left, last.getLeft());
		}

		CollageActivity mask = Collages.open(FuncyType.SHAPE, Resources.SHAPES_LAYOUTS[0]).get();
		BaseFuncyView cell = mask.getFuncyPanel().getFuncyViews().get(0);
		assertTrue(cell instanceof BackgroundFuncyView);
		Bitmap drawn = Collages.draw(cell);
		assertEquals(320, drawn.getWidth());
		assertTrue(count(drawn, 200, 208) > 20000);
		// The corner of this whole-panel cell must stay fully transparent, while most of it is
		// drawn grey.
		assertEquals(0, Color.alpha(drawn.getPixel(2, 2)));
	}

	@Test
	public void aCellTakesAChosenPhotoThenAnEditedOneAndACancelLeavesIt() throws Exception {
		CollageActivity activity = Collages.open(FuncyType.COLLAGE, Resources.LAYOUT_COLLAGE[0]).get();
		BaseFuncyPanel panel = activity.getFuncyPanel();
		Uri first = Collages.jpeg(dir, "first.jpg", 400, 300, Color.RED, Color.BLUE);

		// (80, 160) lies inside the cell that comes first in getFuncyViews for LAYOUT_COLLAGE[0],
		// which the test reads back.
		Collages.tap(panel, 80, 160);
		Collages.menu("Choose photo");
		Intent request = Collages.answer(activity, Activity.RESULT_OK, first);
		assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
		assertEquals("image/*", request.getType());
		BaseFuncyView cell = panel.getFuncyViews().get(0);
		assertEquals(first, cell.getSource());
		Bitmap drawn = Collages.draw(cell);
		// The photo's red left half covers the cell's top-left, and its blue right half reaches
		// (150, 310) further down and right.
		assertTrue(Collages.near(drawn.getPixel(10, 10), Color.RED));
		assertTrue(Collages.near(drawn.getPixel(150, 310), Color.BLUE));

		Uri second = Collages.jpeg(dir, "second.jpg", 400, 300, Color.GREEN, Color.YELLOW);
		Collages.tap(panel, 80, 160);
		Collages.menu("Edit photo");
		request = Collages.answer(activity, Activity.RESULT_OK, second);
		assertEquals(Intent.ACTION_EDIT, request.getAction());
		assertEquals(first, request.getData());
		assertTrue(Collages.near(Collages.draw(cell).getPixel(10, 10), Color.GREEN));

		Collages.tap(panel, 80, 160);
		Collages.menu("Choose photo");
		// onActivityResult returns early on RESULT_CANCELED, so the cell keeps the edited photo.
		Collages.answer(activity, Activity.RESULT_CANCELED, null);
		assertEquals(second, cell.getSource());
		assertTrue(Collages.near(Collages.draw(cell).getPixel(10, 10), Color.GREEN));
	}

	@Test
	public void aDragMovesAndASpreadScalesThePhotoWhichKeepsCoveringTheCell() throws Exception {
		CollageActivity activity = Collages.open(FuncyType.COLLAGE, Resources.LAYOUT_COLLAGE[0]).get();
		BaseFuncyPanel panel = activity.getFuncyPanel();
		BaseFuncyView cell = Collages.fill(activity, 80, 160, Collages.jpeg(dir, "pan.jpg", 400, 300, Color.RED, Color.BLUE));
		float[] start = values(cell);
		// The starting x scale counts as the minimum; the pinch-in below must not go under it.
		float min = start[Matrix.MSCALE_X];

		Collages.drag(panel, 80, 160, 130, 160);
		// A 50-pixel drag to the right moves the photo 50 pixels, within one pixel.
		assertEquals(start[Matrix.MTRANS_X] + 50, values(cell)[Matrix.MTRANS_X], 1f);
		// This drag goes +220 across and -60 down, past the photo's limits, so the translation is
		// clamped to 0 on both axes.
		Collages.drag(panel, 80, 160, 300, 100);
		assertEquals(0, values(cell)[Matrix.MTRANS_X], 0.01f);
		assertEquals(0, values(cell)[Matrix.MTRANS_Y], 0.01f);

		// The second finger's down and up put pointer index 1 into the action's pointer-index
		// bits.
		int pointer2 = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		int pointer2Up = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		// The two fingers start 40 apart (60 to 100) and spread to 80 apart (40 to 120), so the
		// scale doubles from the minimum.
		Collages.touch(panel, MotionEvent.ACTION_DOWN, 60, 160);
		Collages.touch(panel, pointer2, 60, 160, 100, 160);
		Collages.touch(panel, MotionEvent.ACTION_MOVE, 40, 160, 120, 160);
		Collages.touch(panel, pointer2Up, 40, 160, 120, 160);
		Collages.touch(panel, MotionEvent.ACTION_UP, 40, 160);
		assertEquals(2 * min, values(cell)[Matrix.MSCALE_X], 0.01f);

		// The fingers start 120 apart and close to 20, a sixth of that, which would take 2 * min
		// down to min / 3. The scale is held at min instead, and the 400 by 300 photo still covers
		// the cell.
		Collages.touch(panel, MotionEvent.ACTION_DOWN, 20, 160);
		Collages.touch(panel, pointer2, 20, 160, 140, 160);
		Collages.touch(panel, MotionEvent.ACTION_MOVE, 70, 160, 90, 160);
		Collages.touch(panel, pointer2Up, 70, 160, 90, 160);
		Collages.touch(panel, MotionEvent.ACTION_UP, 70, 160);
		float[] end = values(cell);
		assertEquals(min, end[Matrix.MSCALE_X], 0.01f);
		assertTrue(end[Matrix.MTRANS_X] <= 0 && end[Matrix.MTRANS_X] + 400 * min >= cell.getWidth());
		assertTrue(end[Matrix.MTRANS_Y] <= 0 && end[Matrix.MTRANS_Y] + 300 * min >= cell.getHeight());
		// Gestures on a photo never open an editor.
		assertNull(activity.getActiveEditor());
	}

	@Test
	public void aRecreatedScreenKeepsItsPhotoPositionAndStyle() throws Exception {
		// The controller is kept so that the same activity can be recreated, as on a configuration
		// change.
		ActivityController<CollageActivity> controller = Collages.open(FuncyType.COLLAGE, Resources.LAYOUT_COLLAGE[0]);
		CollageActivity activity = controller.get();
		Uri uri = Collages.jpeg(dir, "kept.jpg", 400, 300, Color.RED, Color.BLUE);
		BaseFuncyView cell = Collages.fill(activity, 80, 160, uri);
		Collages.drag(activity.getFuncyPanel(), 80, 160, 110, 160);
		float[] moved = values(cell);
		// Moving the style bars changes the panel's styles, and the text button then adds a
		// sticker, so the snapshot holds photo, style and sticker state.
		activity.findViewById(R.id.collage_style).performClick();
		((SeekBar) activity.findViewById(R.id.style_editor_width)).setProgress(10);
		((SeekBar) activity.findViewById(R.id.style_editor_shadow)).setProgress(80);
		((SeekBar) activity.findViewById(R.id.seekBarStyleColorTmp)).setProgress(7);
		activity.findViewById(R.id.collage_text).performClick();
		Collages.idle();
		Bitmap before = Collages.draw(activity.getFuncyPanel());

		// recreate saves the instance state and builds a new activity from the same intent, and
		// that activity must draw the same pixels.
		controller.recreate();
		Collages.idle();
		CollageActivity again = controller.get();
		assertTrue(before.sameAs(Collages.draw(again.getFuncyPanel())));
		BaseFuncyView restored = (BaseFuncyView) again.getFuncyPanel().findViewById(cell.getId());
		assertEquals(uri, restored.getSource());
		assertEquals(moved[Matrix.MTRANS_X], values(restored)[Matrix.MTRANS_X], 0.5f);
		// The width bar set to 10 comes back as a cell border of 0.05.
		assertEquals(0.05f, ((CollageFuncyView) restored).getBorder(), 0.001f);
		// Colour index 7 is opaque red, as EditorRulesTest shows, so the pixel at (316, 160), by
		// the panel's right edge, must show red after the restore.
		assertTrue(Collages.near(Collages.draw(again.getFuncyPanel()).getPixel(316, 160), Color.RED));

		// The sticker layer is the panel's last child. Its first child is the text sticker added
		// above, and it must be bound to the new activity as its listener.
		ViewGroup stickers = (ViewGroup) again.getFuncyPanel().getChildAt(again.getFuncyPanel().getChildCount() - 1);
		TextSticker sticker = (TextSticker) stickers.getChildAt(0);
		assertEquals(again, sticker.getOnActiveStateChangedListener());

		// The same round trip for a shape template, with the width bar at 16 and a shadow.
		controller = Collages.open(FuncyType.SHAPE, Resources.SHAPES_LAYOUTS[1]);
		Collages.fill(controller.get(), 160, 160, uri);
		controller.get().findViewById(R.id.collage_style).performClick();
		((SeekBar) controller.get().findViewById(R.id.style_editor_width)).setProgress(16);
		((SeekBar) controller.get().findViewById(R.id.style_editor_shadow)).setProgress(80);
		before = Collages.draw(controller.get().getFuncyPanel());
		controller.recreate();
		Collages.idle();
		assertTrue(before.sameAs(Collages.draw(controller.get().getFuncyPanel())));
	}

	@Test
	public void aTouchOnATransparentPartOfAShapeGoesToTheCellBeneath() throws Exception {
		CollageActivity activity = Collages.open(FuncyType.SHAPE, Resources.SHAPES_LAYOUTS[19]).get();
		// The tap at (20, 20) must land in cell_1, beneath the shape, and cell_5 must stay without
		// a source.
		BaseFuncyView cell = Collages.fill(activity, 20, 20, Collages.jpeg(dir, "corner.jpg", 400, 300, Color.RED, Color.BLUE));
		assertEquals(R.id.cell_1, cell.getId());
		assertNull(((BaseFuncyView) activity.getFuncyPanel().findViewById(R.id.cell_5)).getSource());
	}
}
