/*
 * Drives the collage screen's editors in Robolectric. Each test presses a toolbar button and
 * checks that the activity's active editor is the expected panel. It then works that editor's seek
 * bars, image lists and touch gestures. Results are read back either as pixels, by drawing the
 * panel or a cell, or as sticker properties. Every test starts from a collage opened with the
 * first collage layout, after Collages.freshConfiguration, and the helpers below turn editor and
 * sticker coordinates into taps on the panel.
 */
package com.sysatix.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import com.sysatix.collage.funcy.BaseFuncyPanel;
import com.sysatix.collage.funcy.BaseFuncyView;
import com.sysatix.collage.funcy.BaseSticker;
import com.sysatix.collage.funcy.CollageFuncyView;
import com.sysatix.collage.funcy.FuncyType;
import com.sysatix.collage.funcy.ImageSticker;
import com.sysatix.collage.funcy.Resources;
import com.sysatix.collage.funcy.TextSticker;
import com.sysatix.collage.view.TextEditorView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditorsTest {

	private CollageActivity activity;

	/**
	 * Set in setUp for each test. Its funcy views are the collage cells, and its last child is the
	 * layer that holds the stickers.
	 */
	private BaseFuncyPanel panel;

	@Before
	public void setUp() throws Exception {
		Collages.freshConfiguration();
		// get() returns the activity that the controller from Collages.open has created.
		activity = Collages.open(FuncyType.COLLAGE, Resources.LAYOUT_COLLAGE[0]).get();
		panel = activity.getFuncyPanel();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		Collages.idle();
	}

	/** Taps the item at this position of an image list. */
	private static void pick(View list, int position) {
		// Items are taken to be 60 pixels wide from the list's left edge, and the tap lands in the
		// middle of one: position 1 taps (90, 30).
		Collages.tap(list, 60 * position + 30, 30);
	}

	private static void progress(View root, int bar, int value) {
		((SeekBar) root.findViewById(bar)).setProgress(value);
		Collages.idle();
	}

	private void assertGround(int expected) {
		// A point two pixels in from the panel's left edge is read as the ground, which the test
		// expects to show the background colour, background image or frame rather than a cell.
		int ground = Collages.draw(panel).getPixel(2, 160);
		assertTrue(Integer.toHexString(ground), Collages.near(ground, expected));
	}

	private int colour(int drawable) {
		// The top-left pixel of the decoded drawable stands for an image's colour when a ground
		// pixel is compared with it.
		return BitmapFactory.decodeResource(activity.getResources(), drawable).getPixel(0, 0);
	}

	private ViewGroup stickers() {
		return (ViewGroup) panel.getChildAt(panel.getChildCount() - 1);
	}

	/** Touches a sticker at a point of its own, wherever it has been moved, turned or scaled. */
	private void touch(BaseSticker sticker, int action, float x, float y) {
		// View.getMatrix holds the sticker's translation, rotation and scale but not its layout
		// position, which getLeft and getTop then add. The result is in panel coordinates.
		float[] point = { x, y };
		sticker.getMatrix().mapPoints(point);
		Collages.touch(panel, action, point[0] + sticker.getLeft(), point[1] + sticker.getTop());
	}

	@Test
	public void theStyleEditorsControlsChangeCellsGroundAndFrame() {
		click(R.id.collage_style);
		View editor = activity.findViewById(R.id.collage_style_editor);
		// The style button must make this editor the active one before its controls are used.
		assertSame(editor, activity.getActiveEditor());
		CollageFuncyView cell = (CollageFuncyView) panel.getFuncyViews().get(0);
		assertEquals(Color.LTGRAY, Collages.draw(cell).getPixel(10, 40));
		assertEquals(Color.LTGRAY, Collages.draw(cell).getPixel(20, 20));

		// Width 10 must give a border of 0.05 and empty the pixel at (10, 40). Radius 40 then
		// empties the corner pixel at (20, 20), and shadow 100 puts some alpha back at (10, 40).
		progress(editor, R.id.style_editor_width, 10);
		assertEquals(0.05f, cell.getBorder(), 0.0001f);
		assertEquals(0, Collages.draw(cell).getPixel(10, 40));
		progress(editor, R.id.style_editor_radius, 40);
		assertEquals(0, Collages.draw(cell).getPixel(20, 20));
		progress(editor, R.id.style_editor_shadow, 100);
		assertTrue(Color.alpha(Collages.draw(cell).getPixel(10, 40)) > 0);

		// The ground starts white, and progress 7 on the colour bar makes it red. Item 1 of the
		// back list and then of the frame list each replace what shows there. Item 0 undoes a
		// list's choice: the frame first, which falls back to the background image, and then the
		// background, which falls back to white.
		assertGround(Color.WHITE);
		progress(editor, R.id.seekBarStyleColorTmp, 7);
		assertGround(Color.RED);
		pick(editor.findViewById(R.id.style_editor_back_list1), 1);
		assertGround(colour(Resources.BACKGROUND_IMAGES[1]));
		pick(editor.findViewById(R.id.style_editor_frame_list1), 1);
		assertGround(colour(Resources.FRAME_IMAGE1[1]));

		pick(editor.findViewById(R.id.style_editor_frame_list1), 0);
		assertGround(colour(Resources.BACKGROUND_IMAGES[1]));
		pick(editor.findViewById(R.id.style_editor_back_list1), 0);
		assertGround(Color.WHITE);
	}

	@Test
	public void imageStickersAreAddedMovedTurnedScaledAndDeleted() {
		click(R.id.collage_stickers);
		View editor = activity.findViewById(R.id.collage_sticker_editor);
		assertSame(editor, activity.getActiveEditor());
		// Each pick adds one sticker, in the order picked, so the first list's sticker is child 0.
		pick(editor.findViewById(R.id.sticker_editor_list1), 0);
		pick(editor.findViewById(R.id.sticker_editor_list2), 2);
		ViewGroup layer = stickers();
		assertEquals(2, layer.getChildCount());
		ImageSticker sticker = (ImageSticker) layer.getChildAt(0);
		assertEquals(Resources.STICKER_IMAGES1[0], sticker.getStickerId());
		assertEquals(Resources.STICKER_IMAGES2[2], ((ImageSticker) layer.getChildAt(1)).getStickerId());

		float size = sticker.getWidth();
		// A drag from the sticker's centre by (30, 20) must leave it at (30, 20), so it starts at
		// the panel's origin.
		Collages.drag(panel, size / 2, size / 2, size / 2 + 30, size / 2 + 20);
		assertEquals(30, sticker.getX(), 0.5f);
		assertEquals(20, sticker.getY(), 0.5f);

		// the rotate handle is swung a quarter turn around the centre, to three quarters of its distance
		float c = size / 2, d = size - 10 - c;
		touch(sticker, MotionEvent.ACTION_DOWN, c + d, c + d);
		touch(sticker, MotionEvent.ACTION_MOVE, c - 0.75f * d, c + 0.75f * d);
		touch(sticker, MotionEvent.ACTION_UP, c - 0.75f * d, c + 0.75f * d);
		assertEquals(0.75f, sticker.getScaleX(), 0.01f);
		assertEquals(90, sticker.getRotation(), 0.5f);

		// A press at the sticker's own corner (5, 5) must delete it, leaving only the second
		// sticker in the layer.
		touch(sticker, MotionEvent.ACTION_DOWN, 5, 5);
		assertEquals(1, layer.getChildCount());
		assertNotEquals(sticker, layer.getChildAt(0));
	}

	@Test
	public void aTextStickerIsEditedInTheTextEditorWhichATapOnTheCollageCloses() {
		click(R.id.collage_text);
		TextSticker sticker = (TextSticker) stickers().getChildAt(0);
		assertEquals(activity.getString(R.string.text_sticker_default), sticker.getText());

		// The first tap on the sticker's centre comes before the press on its top-right corner,
		// which must open the text editor.
		Collages.tap(panel, sticker.getLeft() + sticker.getWidth() / 2, sticker.getTop() + sticker.getHeight() / 2);
		touch(sticker, MotionEvent.ACTION_DOWN, sticker.getWidth() - 10, 10);
		touch(sticker, MotionEvent.ACTION_UP, sticker.getWidth() - 10, 10);
		TextEditorView editor = (TextEditorView) activity.findViewById(R.id.collage_text_editor);
		assertSame(editor, activity.getActiveEditor());
		assertEquals(View.VISIBLE, editor.getVisibility());
		EditText text = (EditText) editor.findViewById(R.id.text_editor_text);
		assertEquals(sticker.getText(), text.getText().toString());

		// Text, colour and shadow must reach the sticker as they are changed, with no confirm
		// step. The colour bar shares its id with the style editor's, and the same progress 7
		// gives red.
		text.setText("Hi there");
		progress(editor, R.id.seekBarStyleColorTmp, 7);
		progress(editor, R.id.text_editor_shadow_seekbar, 10);
		assertEquals("Hi there", sticker.getText());
		assertEquals(Color.RED, sticker.getTextColor());
		assertEquals(10f, sticker.getShadowSize(), 0f);

		BaseFuncyView cell = panel.getFuncyViews().get(1);
		// A tap near the bottom of the second cell, away from the sticker, must clear the active
		// editor and hide it.
		Collages.tap(panel, cell.getLeft() + cell.getWidth() / 2, cell.getBottom() - 20);
		assertNull(activity.getActiveEditor());
		assertEquals(View.GONE, editor.getVisibility());
	}
}
