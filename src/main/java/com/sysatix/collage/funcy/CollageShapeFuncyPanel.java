/*
 * Rescales every funcy view from a 512-unit-wide design layout to the real panel width, but only
 * when layout bounds change, writing the scaled values back into each view's own layout params.
 */
package com.sysatix.collage.funcy;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CollageShapeFuncyPanel extends BaseFuncyPanel {

	public CollageShapeFuncyPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CollageShapeFuncyPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CollageShapeFuncyPanel(Context context) {
		super(context);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		if(changed) {
			// E.g. a 1024-pixel panel gives ratio 2, so design width 100 becomes 202 and left
			// margin 10 becomes 19; each view reaches one pixel past its scaled box on every side.
			float ratio = getWidth() / 512f;
			for (BaseFuncyView view: getFuncyViews()) {
				RelativeLayout.LayoutParams ll = (RelativeLayout.LayoutParams) view.getLayoutParams();
				RelativeLayout.LayoutParams design = getDesignParams(view);
				ll.width = (int) (design.width * ratio + 2);
				ll.height = (int) (design.height * ratio + 2);
				ll.leftMargin = (int) (design.leftMargin * ratio - 1);
				ll.topMargin = (int) (design.topMargin * ratio - 1);
				
				view.setLayoutParams(ll);
			}
		}
	}
}
