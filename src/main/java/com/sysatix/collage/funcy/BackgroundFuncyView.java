/*
 * Draws a picture clipped to the shape of the view's own background drawable, with an optional
 * inset border and soft shadow. The background drawable is taken over as a mask and the real
 * background is made transparent. onDraw works in an offscreen layer: it paints the mask (or its
 * shrunken copy), keeps only the picture or a grey placeholder inside it, then puts the shadow
 * behind. Border and shadow sizes come from style changes as fractions of the view size.
 * resetShadow rebuilds the shrunken mask and shadow bitmaps whenever those sizes or the view size
 * change.
 */
package com.sysatix.collage.funcy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;

import com.sysatix.collage.view.StyleEditorView;

public class BackgroundFuncyView extends BaseFuncyView {

	/**
	 * The mask shape, taken from the view background; drawShape and resetShadow need it whenever
	 * they fall back to the full mask.
	 */
	protected BitmapDrawable backgroundDrawable;

	// Shadow
	protected Bitmap shadow;
	/**
	 * The mask scaled down by the border, or null when the border is at most one pixel.
	 */
	protected Bitmap small;
	/**
	 * Fraction of the shorter side used as shadow radius, derived from the style value / 200.
	 */
	protected float shadowSize;

	private float border = 0;

	Paint paint = new Paint();

	public BackgroundFuncyView(Context context) {
		super(context);
		paint.setAntiAlias(true);
	}

	public BackgroundFuncyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
	}

	@Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		// Without a source image the background is captured lazily on first draw;
		// restoreInstanceState does the same for views restored with a source, since this branch
		// would then be skipped.
		if (getSource() == null && backgroundDrawable == null) {
			backgroundDrawable = (BitmapDrawable) getBackground();
			setBackgroundColor(Color.TRANSPARENT);
		}
		// The offscreen layer lets the later SRC_IN and DST_OVER steps combine only with this
		// view's pixels and not with what lies below it.
		int layerId = canvas.saveLayer(viewRect, null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
		canvas.drawARGB(0, 0, 0, 0);

		drawShape(canvas);

		if (getSource() == null) {
			// With no picture, the mask area is filled light grey: SRC_IN keeps the colour only
			// where the mask has pixels.
			canvas.drawColor(Color.LTGRAY, PorterDuff.Mode.SRC_IN);
		} else {
			Drawable drawable = getDrawable();
			Paint drawablePaint = ((BitmapDrawable) drawable).getPaint();
			Xfermode xfermode = drawablePaint.getXfermode();
			// The drawable's paint mode is swapped just for this draw so the picture lands only
			// inside the mask, then put back so other uses of the drawable are unaffected.
			drawablePaint.setXfermode(SRC_IN_mode);
			super.onDraw(canvas);
			drawablePaint.setXfermode(xfermode);
		}

		if (shadow != null) {
			// DST_OVER places the shadow beneath the already drawn shape instead of covering it.
			paint.setXfermode(DST_OVER_mode);
			canvas.drawBitmap(shadow, 0, 0, paint);
		}

		canvas.restoreToCount(layerId);
	}

	private void drawShape(Canvas canvas) {
		if (small != null) {
			// The inset shape is offset by the border fraction on each side; for a 400x300 view
			// with border 0.1, it is drawn at (40, 30).
			float w = getWidth() * border;
			float h = getHeight() * border;
			paint.setXfermode(SRC_mode);
			canvas.drawBitmap(small, w, h, paint);
		} else {
			Paint drawablePaint = backgroundDrawable.getPaint();
			Xfermode xfermode = drawablePaint.getXfermode();
			drawablePaint.setXfermode(SRC_mode);
			backgroundDrawable.draw(canvas);
			drawablePaint.setXfermode(xfermode);
		}
	}

	@Override
	public void styleChanged(StyleEditorView.Style property, int value) {
		if (property == StyleEditorView.Style.BORDER) {
			// A value of 20 gives border 0.1, which resetShadow turns into a mask scaled to 1 -
			// 2*0.1 = 0.8 of the view, centred.
			border = value / 200.0f;
			resetShadow();
			invalidate();
		} else {
			if (property == StyleEditorView.Style.SHADOW) {
				shadowSize = value / 200.0f;
				resetShadow();
				invalidate();
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The mask, its inset shape and its shadow are drawn at the view's size, so styles
		// restored before layout get them here.
		if (backgroundDrawable != null) {
			backgroundDrawable.setBounds(0, 0, w, h);
			resetShadow();
		}
	}

	@SuppressLint("WrongCall")
	public void resetShadow() {
		if (shadow != null) {
			shadow.recycle();
			shadow = null;
		}
		if (small != null) {
			small.recycle();
			small = null;
		}

		// Both sizes are scaled by the shorter side; a 400x300 view with border 0.1 gives acBorder
		// = 30 pixels.
		float acShadowSize = shadowSize * Math.min(getWidth(), getHeight());
		float acBorder = border * Math.min(getWidth(), getHeight());
		// draw shape view
		if (acBorder > 1) {
			// For that 400x300 example the full mask is rendered here and then scaled to 320x240
			// as small.
			Bitmap smallBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			Canvas smallCanvas = new Canvas(smallBitmap);
			smallCanvas.drawARGB(0, 0, 0, 0);
			Paint drawablePaint = backgroundDrawable.getPaint();
			Xfermode xfermode = drawablePaint.getXfermode();
			drawablePaint.setXfermode(SRC_mode);
			backgroundDrawable.draw(smallCanvas);
			drawablePaint.setXfermode(xfermode);
			float scaleSize = 1 - 2 * border;
			small = Bitmap.createScaledBitmap(smallBitmap, (int) (getWidth() * scaleSize), (int) (getHeight() * scaleSize), true);
			if (acShadowSize > 1) {
				// draw shape view
				paint.setXfermode(CLEAR_mode);
				paint.setColor(Color.LTGRAY);
				smallCanvas.drawRect(0, 0, getWidth(), getHeight(), paint);
				paint.setXfermode(SRC_mode);
				smallCanvas.drawBitmap(small, getWidth() * border, getHeight() * border, paint);

				shadow = getBitmapManager().highlightImage(smallBitmap, acShadowSize);
			}
			// Only the temporary full-size bitmap is released; small is kept for drawShape.
			smallBitmap.recycle();
		} else {
			// Without a usable border, the shadow is built from the full mask. When both sizes are
			// at most one pixel, shadow and small stay null and onDraw uses the full mask with no
			// shadow.
			if (acShadowSize > 1) {
				Bitmap shadowBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
				// draw shape view
				Canvas shadowCanvas = new Canvas(shadowBitmap);
				shadowCanvas.drawARGB(0, 0, 0, 0);
				Paint drawablePaint = backgroundDrawable.getPaint();
				Xfermode xfermode = drawablePaint.getXfermode();
				drawablePaint.setXfermode(SRC_mode);
				backgroundDrawable.draw(shadowCanvas);
				drawablePaint.setXfermode(xfermode);

				shadow = getBitmapManager().highlightImage(shadowBitmap, acShadowSize);
				shadowBitmap.recycle();
			}
		}
	}

	@Override
	public void restoreInstanceState(Bundle savedInstanceState) {
		// The mask is captured here because a restored view may already have a source, in which
		// case onDraw would not capture it and drawShape would have no mask.
		backgroundDrawable = (BitmapDrawable) getBackground();
		setBackgroundColor(Color.TRANSPARENT);
		super.restoreInstanceState(savedInstanceState);
	}
}
