/*
 * Robolectric tests of three editor rules. FuncyPanelSate keeps one entry per style and replays
 * them in order. ColorChooser keeps its two seek bars on the same index. The panel's sticker
 * offset steps through four quarter points of the panel.
 */
package com.sysatix.collage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import com.sysatix.collage.funcy.BaseFuncyPanel;
import com.sysatix.collage.funcy.FuncyType;
import com.sysatix.collage.funcy.Resources;
import com.sysatix.collage.model.FuncyPanelSate;
import com.sysatix.collage.view.ColorChooser;
import com.sysatix.collage.view.StyleEditorView.Style;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditorRulesTest {

	@Test
	public void panelStateKeepsOneEntryPerStyleTheLastWinningAndReplaysThem() {
		FuncyPanelSate state = new FuncyPanelSate();
		state.setProperty(Style.BORDER, 4);
		state.setProperty(Style.RADIUS, 2);
		// Setting BORDER again moves it behind RADIUS and keeps only the value 10, so the saved
		// names are RADIUS and then BORDER.
		state.setProperty(Style.BORDER, 10);
		Bundle bundle = new Bundle();
		state.saveToBundle(bundle);
		assertArrayEquals(new String[] { "RADIUS", "BORDER" }, bundle.getStringArray("FuncyPanelSate.properties"));

		final List<String> replayed = new ArrayList<String>();
		// The anonymous panel records each replayed style instead of applying it, so the order and
		// the values can be checked.
		state.readBundle(bundle, new BaseFuncyPanel(RuntimeEnvironment.getApplication()) {
			@Override
			public void styleChanged(Style property, int value) {
				replayed.add(property + "=" + value);
			}
		});
		assertEquals("[RADIUS=2, BORDER=10]", replayed.toString());
	}

	@Test
	public void theColourChoosersTwoBarsStayOnOneIndex() {
		ColorChooser chooser = new ColorChooser(RuntimeEnvironment.getApplication());
		final List<Integer> colours = new ArrayList<Integer>();
		chooser.setOnColorChangedListener(new ColorChooser.OnColorChangedListener() {
			@Override
			public void colorChanged(int color) {
				colours.add(color);
			}
		});
		SeekBar bar = (SeekBar) chooser.findViewById(R.id.seekBarStyleColor);
		SeekBar other = (SeekBar) chooser.findViewById(R.id.seekBarStyleColorTmp);

		// Moving either bar moves the other to the same progress.
		other.setProgress(5);
		assertEquals(5, bar.getProgress());
		bar.setProgress(7);
		assertEquals(7, other.getProgress());
		// Index 7 gives opaque red.
		assertEquals(0xFFFF0000, chooser.getColor());
		// A colour that matches no index leaves both bars where they were.
		chooser.setColor(0x12345678);
		assertEquals(7, other.getProgress());
		// Opaque black puts both bars on index 5, and the listener receives that colour last.
		chooser.setColor(0xFF000000);
		assertEquals(5, bar.getProgress());
		assertEquals(5, other.getProgress());
		assertEquals(0xFF000000, (int) colours.get(colours.size() - 1));
	}

	@Test
	public void eachNewStickerGoesToTheNextQuarterPoint() {
		CollageActivity activity = Collages.open(FuncyType.COLLAGE, Resources.LAYOUT_COLLAGE[0]).get();
		BaseFuncyPanel panel = activity.getFuncyPanel();
		// On the 320 panel the quarter points are 80 and 240 on each axis, and after four stickers
		// the offset wraps back to (80, 80).
		Point[] expected = { new Point(80, 80), new Point(240, 80), new Point(80, 240), new Point(240, 240), new Point(80, 80) };
		for (Point point : expected) {
			assertEquals(point, panel.getStickerOffset());
			// A plain View is enough here, since only the offset is checked.
			panel.addSticker(new View(activity));
		}
	}
}
