/*
 * Subclass of BaseFuncyPanel that only forwards the three standard view constructors, so it
 * behaves like its base and can be named in layout XML.
 */
package com.sysatix.collage.funcy;

import android.content.Context;
import android.util.AttributeSet;

public class ShapeFuncyPanel extends BaseFuncyPanel {

	public ShapeFuncyPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ShapeFuncyPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShapeFuncyPanel(Context context) {
		super(context);
	}
	
}
