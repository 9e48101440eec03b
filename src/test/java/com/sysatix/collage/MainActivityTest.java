/*
 * Checks the start screen's chooser: a ViewPager whose adapter builds pages of nine preview
 * images, and a row of type buttons that swap the set of previews. A tap on a preview must start
 * CollageActivity with the chosen layout as the int extra "FUNCY_LAYOUT" and the type's name as
 * "FUNCY_TYPE". Pages past those the pager has built are made on demand through the adapter. Empty
 * slots on a last page must show nothing and answer no tap.
 */
package com.sysatix.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sysatix.collage.adapter.ChooserGridPagerAdapter;
import com.sysatix.collage.funcy.FuncyType;
import com.sysatix.collage.funcy.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * A page is a group of rows, and each cell is a group whose first child is the ImageView. The
	 * list comes out in reading order, so on a nine-cell page index 4 is the middle cell.
	 */
	private static List<ImageView> cells(View page) {
		List<ImageView> cells = new ArrayList<ImageView>();
		ViewGroup rows = (ViewGroup) page;
		for (int i = 0; i < rows.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) rows.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				cells.add((ImageView) ((ViewGroup) row.getChildAt(j)).getChildAt(0));
			}
		}
		return cells;
	}

	private static View page(ViewPager pager, int position) {
		// instantiateItem is given a throwaway ViewPager, so any page can be built and examined
		// without scrolling the real pager.
		ViewGroup container = new ViewPager(pager.getContext());
		return (View) pager.getAdapter().instantiateItem(container, position);
	}

	/**
	 * The button is found by its label text. An AssertionError names the label when no button in
	 * main_types carries it.
	 */
	private static Button button(MainActivity activity, int text) {
		LinearLayout types = (LinearLayout) activity.findViewById(R.id.main_types);
		for (int i = 0; i < types.getChildCount(); i++) {
			Button button = (Button) types.getChildAt(i);
			if (activity.getString(text).contentEquals(button.getText())) {
				return button;
			}
		}
		throw new AssertionError("no button " + activity.getString(text));
	}

	@Test
	public void startShowsCollagePreviewsNineAPage() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.main_pager);
		Collages.idle();

		// Eight pages whose last one holds two previews means 7 × 9 + 2 = 65 collage previews in
		// all.
		assertEquals(8, pager.getAdapter().getCount());
		for (ImageView cell : cells(pager.getChildAt(0))) {
			assertNotNull(cell.getDrawable());
			assertTrue(cell.isClickable());
		}
		List<ImageView> last = cells(page(pager, 7));
		for (int i = 0; i < 9; i++) {
			assertEquals(i < 2, last.get(i).getDrawable() != null);
			assertEquals(i < 2, last.get(i).isClickable());
		}
	}

	@Test
	public void typeButtonsSwapPreviewsAndATapOpensTheTemplate() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.main_pager);

		button(activity, R.string.main_action_shape).performClick();
		assertEquals(5, pager.getAdapter().getCount());
		// Cell 1 of page 2 is preview 2 × 9 + 1 = 19, so the intent must carry SHAPES_LAYOUTS[19].
		cells(page(pager, 2)).get(1).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(CollageActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(Resources.SHAPES_LAYOUTS[19], intent.getIntExtra("FUNCY_LAYOUT", 0));
		assertEquals("SHAPE", intent.getStringExtra("FUNCY_TYPE"));

		button(activity, R.string.main_action_style).performClick();
		assertEquals(1, pager.getAdapter().getCount());
		// The style set fits on one page, and its last cell, index 8, maps to STYLES_LAYOUTS[8].
		cells(page(pager, 0)).get(8).performClick();
		intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Resources.STYLES_LAYOUTS[8], intent.getIntExtra("FUNCY_LAYOUT", 0));
		assertEquals("STYLE", intent.getStringExtra("FUNCY_TYPE"));
	}

	@Test
	public void chooserPagesAFullLastPageAndLeavesPreviewsWithoutLayoutUnclickable() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		int[] previews = new int[18];
		System.arraycopy(Resources.COLLAGES, 0, previews, 0, 18);
		int[] layouts = new int[10];
		System.arraycopy(Resources.LAYOUT_COLLAGE, 0, layouts, 0, 10);
		// The adapter is given 18 previews but only 10 layouts, so there are two full pages. Only
		// the first preview on page 1 (index 9) has a layout.
		ChooserGridPagerAdapter adapter = new ChooserGridPagerAdapter(previews, layouts, activity);
		adapter.setTarget(FuncyType.COLLAGE);
		assertEquals(2, adapter.getCount());

		List<ImageView> last = cells((View) adapter.instantiateItem(new ViewPager(activity), 1));
		assertNotNull(last.get(8).getDrawable());
		assertTrue(last.get(0).hasOnClickListeners());
		// Preview 10 is drawn but has no layout, so it gets no listener.
		assertFalse(last.get(1).hasOnClickListeners());
		last.get(0).performClick();
		assertEquals(Resources.LAYOUT_COLLAGE[9], shadowOf(activity).getNextStartedActivity().getIntExtra("FUNCY_LAYOUT", 0));
		last.get(1).performClick();
		// getNextStartedActivity takes the started intent off the queue, so null here means the
		// second click started nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
