/*
 * Pages a flat list of layout previews into 3x3 grids for a ViewPager, nine tiles per page. Each
 * page inflates the grid layout and fills its tiles in row-major order from the matching slice of
 * the preview array. Tiles whose parallel layout id is positive are tagged with that id and get
 * the adapter as click handler. A click starts CollageActivity with the tapped layout id and the
 * current target type, so setTarget must be called before a tile can be tapped.
 */
package com.sysatix.collage.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sysatix.collage.CollageActivity;
import com.sysatix.collage.R;
import com.sysatix.collage.funcy.FuncyType;

public class ChooserGridPagerAdapter extends PagerAdapter implements View.OnClickListener {

	private Activity context;

	private int[] previewResources;

	private int[] funcyLayouts;

	private FuncyType target;

	public ChooserGridPagerAdapter(int[] previewResources, int[] funcyLayouts, Activity context) {
		this.previewResources = previewResources;
		this.funcyLayouts = funcyLayouts;
		this.context = context;
	}

	@Override
	public int getCount() {
		// Rounds up: 20 previews give 20/9 = 2 full pages plus 1 for the remainder, so 3 pages.
		return previewResources.length / 9 + (previewResources.length % 9 > 0 ? 1 : 0);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View layoutView = context.getLayoutInflater().inflate(R.layout.chooser_grid, null, false);
		ImageView[] imageViews = getImageViews((LinearLayout) layoutView);
		int[] currentPreviewResources = new int[9];
		// On the last page fewer than nine entries remain; with 20 previews, page 2 copies min(9,
		// 20 - 18) = 2 and the other seven slots stay 0.
		int currentPreviewCount = Math.min(imageViews.length, previewResources.length - position * 9);
		System.arraycopy(previewResources, position * 9, currentPreviewResources, 0, currentPreviewCount);

		int[] currentFuncyLayouts = new int[9];
		// The layout array may be shorter than the preview array; pages beyond its end keep
		// all-zero layout ids, so their tiles show a preview but get no click handler.
		if (funcyLayouts.length > position * 9) {
			int currentLayoutCount = Math.min(imageViews.length, funcyLayouts.length - position * 9);
			System.arraycopy(funcyLayouts, position * 9, currentFuncyLayouts, 0, currentLayoutCount);
		}

		for (int i = 0; i < currentPreviewResources.length; i++) {
			// A zero preview id marks an empty slot: its tile is made unclickable and transparent.
			if (currentPreviewResources[i] > 0) {
				imageViews[i].setImageResource(currentPreviewResources[i]);
				if (currentFuncyLayouts[i] > 0) {
					imageViews[i].setTag(currentFuncyLayouts[i]);
					imageViews[i].setOnClickListener(this);
				}
			} else {
				imageViews[i].setClickable(false);
				imageViews[i].setBackgroundColor(Color.TRANSPARENT);
			}
		}

		ViewPager vp = (ViewPager) container;
		vp.addView(layoutView);
		return layoutView;
	}

	@Override
	public void onClick(View v) {
		Object layout = v.getTag();
		if (layout != null && layout instanceof Integer) {
			Intent intent = new Intent(context, CollageActivity.class);
			intent.putExtra("FUNCY_LAYOUT", (int) (Integer) layout);
			// target must be set, since its name goes into the intent as the type extra.
			intent.putExtra("FUNCY_TYPE", target.toString());
			context.startActivity(intent);
		}
	}

	private ImageView[] getImageViews(LinearLayout layoutView) {
		ImageView[] currentImageViews = new ImageView[9];
		for (int i = 0; i < 3; i++) {
			// Assumes the inflated layout has three row layouts, each holding three containers
			// with the ImageView at child 0; tile (row i, column j) lands at index i*3+j.
			LinearLayout line = (LinearLayout) layoutView.getChildAt(i);
			for (int j = 0; j < 3; j++) {
				LinearLayout container = (LinearLayout) line.getChildAt(j);
				currentImageViews[i * 3 + j] = (ImageView) container.getChildAt(0);
			}
		}
		return currentImageViews;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public FuncyType getTarget() {
		return target;
	}

	public void setTarget(FuncyType target) {
		this.target = target;
	}
}
