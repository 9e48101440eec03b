/*
 * Checks that ShapeFactory builds the shape named by the type attribute from a points attribute of
 * "x,y" pairs joined by ';'. The factory reports the points, their bounding rectangle and a centre
 * scaled by a factor. An unknown type name must raise IllegalStateException.
 */
package com.sysatix.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.sysatix.collage.shape.Quadrangle;
import com.sysatix.collage.shape.Shape;
import com.sysatix.collage.shape.ShapeFactory;
import com.sysatix.collage.shape.Triangle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShapeFactoryTest {

	private static Shape shape(String type, String points) {
		Context context = RuntimeEnvironment.getApplication();
		AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.type, type).addAttribute(R.attr.points, points).build();
		return new ShapeFactory().createShape(context, attrs);
	}

	@Test
	public void pointsAreParsedIntoTheNamedShape() {
		Shape quadrangle = shape("Quadrangle", "256,0;512,256;256,512;0,256;256,256");
		assertTrue(quadrangle instanceof Quadrangle);
		assertEquals(5, quadrangle.getPoints().length);
		assertEquals(new Point(512, 256), quadrangle.getPoints()[1]);
		// The rectangle spans the points' extremes: x and y both run from 0 to 512.
		assertEquals(new Rect(0, 0, 512, 512), quadrangle.getShapeRect());
		// Both the fifth point and the mean of the four corners are (256, 256), and scaled by 0.5
		// either gives (128, 128).
		assertEquals(new Point(128, 128), quadrangle.getCenterPoint(0.5f));

		Shape triangle = shape("Triangle", "0,0;100,0;50,80");
		assertTrue(triangle instanceof Triangle);
		assertEquals(new Rect(0, 0, 100, 80), triangle.getShapeRect());
		// This matches the integer mean of the three vertices, (150 / 3, 80 / 3) = (50, 26),
		// scaled by 2.
		assertEquals(new Point(100, 52), triangle.getCenterPoint(2f));
	}

	@Test(expected = IllegalStateException.class)
	public void anUnknownShapeTypeIsAnError() {
		shape("Circle", "0,0;1,1");
	}
}
