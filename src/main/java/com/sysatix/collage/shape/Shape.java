/*
 * Base for outlines given as integer points in an unscaled coordinate space. Subclasses draw them
 * on a canvas scaled by a ratio. setPoints also caches the bounding rectangle, which subclasses
 * use for their startAtZero offset. halfBorders holds one flag per edge, and subclasses read those
 * flags when stroking borders.
 */
package com.sysatix.collage.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

public abstract class Shape {

	protected Point[] points;
	protected Rect shapeRect;
	protected boolean[] halfBorders;

	public Point[] getPoints() {
		return points;
	}

	public void setPoints(Point[] points) {
		// The array is kept by reference. Changing its Points later changes what is drawn but not
		// the cached shapeRect.
		this.points = points;

		int minX = Integer.MAX_VALUE;
		int minY = Integer.MAX_VALUE;
		// The maxima start at 0, so with all-negative coordinates the right or bottom edge stays
		// 0. Example: (10,20), (50,5), (30,40) give Rect(10, 5, 50, 40).
		int maxX = 0;
		int maxY = 0;
		for (Point point : points) {
			minX = Math.min(minX, point.x);
			maxX = Math.max(maxX, point.x);
			minY = Math.min(minY, point.y);
			maxY = Math.max(maxY, point.y);
		}

		shapeRect = new Rect(minX, minY, maxX, maxY);
	}

	public boolean[] getHalfBorders() {
		return halfBorders;
	}

	public void setHalfBorders(boolean[] halfBorders) {
		this.halfBorders = halfBorders;
	}

	public abstract void drawShape(Canvas canvas, Paint paint, float ratio, float border, boolean startAtZero);

	public Rect getShapeRect() {
		return shapeRect;
	}

	public abstract Point getCenterPoint(float ratio);

}
