/*
 * Draws a four-cornered outline from the first four entries of Shape.points, scaled by ratio. The
 * fifth entry, points[4], serves as the centre. drawShape fills the path with the caller's paint.
 * When border is above 0 it then strokes each edge with linePaint, which uses the transfer mode
 * from BaseFuncyView.CLEAR_mode. startAtZero moves the drawing so the bounding rectangle's
 * top-left corner lands at the canvas origin.
 */
package com.sysatix.collage.shape;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;

import com.sysatix.collage.funcy.BaseFuncyView;

public class Quadrangle extends Shape {

	private Paint linePaint = new Paint();

	public Quadrangle() {
		linePaint.setColor(Color.TRANSPARENT);
		linePaint.setAntiAlias(true);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setXfermode(BaseFuncyView.CLEAR_mode);
	}

	@Override
	public void drawShape(Canvas canvas, Paint paint, float ratio, float border, boolean startAtZero) {
		// Example: shapeRect.left 100 with ratio 0.5 gives an offset of 50, so a point at x 120 is
		// drawn at 60 - 50 = 10.
		float xoffset = startAtZero ? getShapeRect().left * ratio : 0;
		float yoffset = startAtZero ? getShapeRect().top * ratio : 0;
		PointF[] ps = getActualPoints(ratio, border);
		Path path = new Path();
		path.moveTo(ps[0].x - xoffset, ps[0].y - yoffset);
		path.lineTo(ps[1].x - xoffset, ps[1].y - yoffset);
		path.lineTo(ps[2].x - xoffset, ps[2].y - yoffset);
		path.lineTo(ps[3].x - xoffset, ps[3].y - yoffset);
		path.close();
		canvas.drawPath(path, paint);

		if (border > 0) {
			// draw border
			float strokeWidth = border * ratio;
			// Edge i runs from ps[i] to ps[(i + 1) % 4] and uses halfBorders[i], so four flags are
			// needed. A set flag halves the width: border 0.01 with ratio 1 gives 5.12 instead of
			// 10.24.
			linePaint.setStrokeWidth(strokeWidth * (halfBorders[0] ? 512 : 1024));
			canvas.drawLine(ps[0].x - xoffset, ps[0].y - yoffset, ps[1].x - xoffset, ps[1].y - yoffset, linePaint);
			linePaint.setStrokeWidth(strokeWidth * (halfBorders[1] ? 512 : 1024));
			canvas.drawLine(ps[1].x - xoffset, ps[1].y - yoffset, ps[2].x - xoffset, ps[2].y - yoffset, linePaint);
			linePaint.setStrokeWidth(strokeWidth * (halfBorders[2] ? 512 : 1024));
			canvas.drawLine(ps[2].x - xoffset, ps[2].y - yoffset, ps[3].x - xoffset, ps[3].y - yoffset, linePaint);
			linePaint.setStrokeWidth(strokeWidth * (halfBorders[3] ? 512 : 1024));
			canvas.drawLine(ps[3].x - xoffset, ps[3].y - yoffset, ps[0].x - xoffset, ps[0].y - yoffset, linePaint);
		}
	}

	/**
	 * The scaled copies are new PointF objects, so points itself is never changed.
	 */
	protected PointF[] getActualPoints(float ratio, float border) {
		PointF[] pfs = new PointF[4];
		for (int i = 0; i < pfs.length; i++) {
			pfs[i] = new PointF(points[i].x * ratio, points[i].y * ratio);
		}
		return pfs;
	}

	@Override
	public Point getCenterPoint(float ratio) {
		// Needs at least five points. The stored fifth point is scaled and then truncated toward
		// zero, so 101 * 0.5 gives 50.
		return new Point((int) (points[4].x * ratio), (int) (points[4].y * ratio));
	}

}
