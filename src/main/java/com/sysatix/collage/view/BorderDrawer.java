/*
 * Draws one-pixel grey lines on the chosen edges of its owning view; the owner calls draw from its
 * own drawing pass.
 */
package com.sysatix.collage.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Draws a thin line on the chosen edges of its view.
 */
public class BorderDrawer {

	private final View view;

	private final Paint paint = new Paint();

	private boolean left, top, right, bottom;

	public BorderDrawer(View view) {
		this.view = view;
		paint.setColor(Color.GRAY);
		paint.setStrokeWidth(1);
	}

	public void setBorders(boolean left, boolean top, boolean right, boolean bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		// Invalidating the owner makes the new edges show on the next frame.
		view.invalidate();
	}

	public void draw(Canvas canvas) {
		// One is subtracted so that the right and bottom lines fall on the last pixel column and
		// row; e.g. a view 100 wide draws its right edge at x = 99.
		float w = view.getWidth() - 1;
		float h = view.getHeight() - 1;
		if (left) {
			canvas.drawLine(0, 0, 0, h, paint);
		}
		if (top) {
			canvas.drawLine(0, 0, w, 0, paint);
		}
		if (right) {
			canvas.drawLine(w, 0, w, h, paint);
		}
		if (bottom) {
			canvas.drawLine(0, h, w, h, paint);
		}
	}
}
