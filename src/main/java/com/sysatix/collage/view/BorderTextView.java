package com.sysatix.collage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that draws a thin line on the edges its BorderDrawer names.
 */
public class BorderTextView extends TextView {

	private final BorderDrawer borderDrawer = new BorderDrawer(this);

	public BorderTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BorderDrawer getBorderDrawer() {
		return borderDrawer;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The border is drawn after the text, so the lines stay on top of it.
		super.onDraw(canvas);
		borderDrawer.draw(canvas);
	}
}
