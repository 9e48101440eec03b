package com.sysatix.collage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that draws a thin line on the edges its BorderDrawer names.
 */
public class BorderLinearLayout extends LinearLayout {

	private final BorderDrawer borderDrawer = new BorderDrawer(this);

	public BorderLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public BorderDrawer getBorderDrawer() {
		return borderDrawer;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The border is drawn after the children, so the lines sit on top of them instead of
		// underneath.
		super.dispatchDraw(canvas);
		borderDrawer.draw(canvas);
	}
}
