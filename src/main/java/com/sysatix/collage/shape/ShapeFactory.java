/*
 * Builds a Shape from the XML attributes of the Shape styleable. The type attribute names a class
 * in the shape package, which is created by reflection through its no-argument constructor. The
 * points attribute gives that shape's coordinates. When attrs is null, null is returned.
 */
package com.sysatix.collage.shape;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.util.AttributeSet;

import com.sysatix.collage.R;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class ShapeFactory {

	public Shape createShape(Context context, AttributeSet attrs) {
		Shape shape = null;
		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Shape);
			String type = typedArray.getString(R.styleable.Shape_type);

			try {
				// Example: type "Triangle" loads com.sysatix.collage.shape.Triangle. An unknown
				// name, or a class that is not a Shape, ends up wrapped in IllegalStateException
				// because the cast is inside the try.
				Class<?> shapeClass = Class.forName(Shape.class.getPackage().getName() + "." + type);
				shape = (Shape) shapeClass.newInstance();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}

			String points = typedArray.getString(R.styleable.Shape_points);
			shape.setPoints(parsePoints(points));
			// Recycling comes after both attribute reads, because a recycled TypedArray must not
			// be read.
			typedArray.recycle();
		}

		return shape;
	}

	/**
	 * Parses "x,y;x,y;..." into Points, so "0,0;100,0;50,80" gives three points. Empty segments
	 * between semicolons are skipped by the tokenizer. A non-integer coordinate throws
	 * NumberFormatException to the caller.
	 */
	private Point[] parsePoints(String ps) {
		List<Point> result = new ArrayList<Point>();
		StringTokenizer tokenizer = new StringTokenizer(ps, ";");
		while (tokenizer.hasMoreElements()) {
			String[] ss = ((String) tokenizer.nextElement()).split(",");
			Point point = new Point(Integer.parseInt(ss[0]), Integer.parseInt(ss[1]));
			result.add(point);
		}
		return result.toArray(new Point[result.size()]);
	}
}
