/*
 * Draws a triangle from the first three entries of Shape.points, scaled by ratio. drawShape fills
 * the closed path with the caller's paint. When border is above 0 it then strokes the three edges
 * with linePaint, which uses the BaseFuncyView.CLEAR_mode transfer mode. The centre is computed as
 * the centroid of the three corners rather than read from a stored point.
 */
package com.sysatix.collage.shape;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;

import com.sysatix.collage.funcy.BaseFuncyView;

public class Triangle extends Shape {

	private Paint linePaint = new Paint();

	public Triangle() {
		linePaint.setColor(Color.TRANSPARENT);
		linePaint.setAntiAlias(true);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setXfermode(BaseFuncyView.CLEAR_mode);
	}

	@Override
	public void drawShape(Canvas canvas, Paint paint, float ratio, float border, boolean startAtZero) {
		// The bounding-rectangle origin, scaled, is subtracted from every point when startAtZero
		// is set. For example, top 40 with ratio 2 shifts each point up by 80.
		float xoffset = startAtZero ? getShapeRect().left * ratio : 0;
		float yoffset = startAtZero ? getShapeRect().top * ratio : 0;
		PointF[] ps = getActualPoints(ratio, border);
		Path path = new Path();
		path.moveTo(ps[0].x - xoffset, ps[0].y - yoffset);
		path.lineTo(ps[1].x - xoffset, ps[1].y - yoffset);
		path.lineTo(ps[2].x - xoffset, ps[2].y - yoffset);
		path.close();
		canvas.drawPath(path, paint);

		if (border > 0) {
			// draw border
			float strokeWidth = border * ratio;
			// border * ratio * 512 is the border in pixels; the clearing stroke, centred on the edge,
			// is twice that, or once that on a shared edge, whose neighbour clears the other half.
			linePaint.setStrokeWidth(strokeWidth * (halfBorders[0] ? 512 : 1024));
			// Edges pair with flags in order: 0 is p0 to p1, 1 is p1 to p2, and 2 is p2 back to
			// p0. halfBorders therefore needs at least three entries.
			canvas.drawLine(ps[0].x - xoffset, ps[0].y - yoffset, ps[1].x - xoffset, ps[1].y - yoffset, linePaint);
			linePaint.setStrokeWidth(strokeWidth * (halfBorders[1] ? 512 : 1024));
			canvas.drawLine(ps[1].x - xoffset, ps[1].y - yoffset, ps[2].x - xoffset, ps[2].y - yoffset, linePaint);
			linePaint.setStrokeWidth(strokeWidth * (halfBorders[2] ? 512 : 1024));
			canvas.drawLine(ps[2].x - xoffset, ps[2].y - yoffset, ps[0].x - xoffset, ps[0].y - yoffset, linePaint);
		}
	}

	/**
	 * Only the first three points are scaled; any further entries are ignored here.
	 */
	protected PointF[] getActualPoints(float ratio, float border) {
		PointF[] pfs = new PointF[3];
		for (int i = 0; i < pfs.length; i++) {
			pfs[i] = new PointF(points[i].x * ratio, points[i].y * ratio);
		}
		return pfs;
	}

	@Override
	public Point getCenterPoint(float ratio) {
		// The sums are divided as integers before scaling. For example, x values 0, 40 and 60 give
		// 100 / 3 = 33, which with ratio 2 becomes 66 rather than 66.67.
		PointF center = new PointF((points[0].x + points[1].x + points[2].x) / 3, (points[0].y + points[1].y + points[2].y) / 3);
		return new Point((int) (center.x * ratio), (int) (center.y * ratio));
	}

}
