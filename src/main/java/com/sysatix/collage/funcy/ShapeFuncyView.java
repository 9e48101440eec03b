/*
 * Collage view whose area is a Shape built from its XML attributes, with shape coordinates on a
 * 512-unit design scale. The view rect is scaled by the display width when the view is created,
 * while drawing and the tap hint scale by the panel's width at draw time. Touches that land on
 * transparent pixels of the drawing cache are passed to the nearest earlier funcy sibling.
 */
package com.sysatix.collage.funcy;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.sysatix.collage.shape.Shape;
import com.sysatix.collage.shape.ShapeFactory;

public class ShapeFuncyView extends CollageFuncyView {

	private Shape shape;
	
	public ShapeFuncyView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		
		readShape(attrs);
	}

	protected void readShape(AttributeSet attrs) {
		shape = new ShapeFactory().createShape(getContext(), attrs);
		shape.setHalfBorders(halfBorders);
		
		Activity activity = ((Activity) getContext());
		int width = activity.getWindow().getWindowManager().getDefaultDisplay().getWidth();
		
		// Display width 1080 gives ratio 2.109375, so a shape left of 100 becomes about 210.9;
		// this agrees with drawArea's ratio only when the panel is as wide as the display.
		float ratio = width / 512f;
		Rect shapeRect = shape.getShapeRect();
		viewRect = new RectF(shapeRect.left * ratio, shapeRect.top * ratio, 
				shapeRect.right * ratio, shapeRect.bottom * ratio);
	}

	@Override
	protected void drawArea(final Canvas canvas, boolean resetMatrix) {
		float ratio = getFuncyPanel().getWidth() / 512f;
		shape.drawShape(canvas, imagePaint, ratio, getBorder(), resetMatrix);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (checkPanelState()) {
			return true;
		}
		
		float x = event.getX();
		float y = event.getY();
		
		// Touches on transparent pixels go to the funcy view below this one
		Bitmap bitmap = getDrawingCache();
		// A null cache skips the transparency check and handles the touch here; the bounds tests
		// keep getPixel inside the bitmap.
		if ((bitmap != null) && (x >= 0) && (x < bitmap.getWidth()) && (y >= 0) 
				&& (y < bitmap.getHeight()) && (bitmap.getPixel((int) x, (int) y) == Color.TRANSPARENT)) {
			return handleInPreviousChildIndex(event);
		} else {
			processTouchEvent(event);
			return true;
		}
	}
	
	public boolean handleInPreviousChildIndex(final MotionEvent event) {
		RelativeLayout parent = ((RelativeLayout) getParent());
		
		int count = parent.getChildCount();
		for (int i = 0; i < count; ++i) {
			if (parent.getChildAt(i) == this) {
				// Walks down from this view's index to the first earlier BaseFuncyView, which lies
				// beneath it, and returns its onTouch result with the event unchanged, still in
				// this view's coordinates; with no such sibling the touch is still consumed.
				for (int j = i - 1; j >= 0; --j) {
					View view = parent.getChildAt(j);
					if (view instanceof BaseFuncyView) {
						return ((BaseFuncyView) view).onTouch(view, event);
					}
				}
			}
		}
		
		return true;
	}
	
	@Override
	protected void drawTapHint(final Canvas canvas) {
		float ratio = getFuncyPanel().getWidth() / 512f;
		Point point = shape.getCenterPoint(ratio);
		canvas.drawText(tapHint, point.x, point.y, textPaint);
	}
}
