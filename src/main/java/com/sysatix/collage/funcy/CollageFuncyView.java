/*
 * A collage cell that draws its picture clipped to a rounded rectangle inset by a border, with an
 * optional soft shadow and a hint text while no source is set. onDraw works in an offscreen layer:
 * it draws the rounded area with SRC, then the bitmap with SRC_IN so it shows only inside that
 * area, then the shadow behind with DST_OVER. Border, corner radius and shadow size arrive from
 * the style editor through styleChanged, and each change rebuilds the shadow bitmap in
 * resetShadow, which also runs on every size change. The edges that get half a border are read
 * from the layout's border attribute.
 */
package com.sysatix.collage.funcy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.sysatix.collage.BaseActivity;
import com.sysatix.collage.R;
import com.sysatix.collage.view.StyleEditorView;

public class CollageFuncyView extends BaseFuncyView {

	/**
	 * Corner radius as a fraction of view width and height; styleChanged sets it to value / 200.
	 */
	private float radius = 0.01f;

	/**
	 * Border as a fraction of the panel's size: 0.02 on a 1000 px wide panel is 20 px.
	 */
	private float border = 0.02f;

	/** Hint text drawn when no source is set. */
	protected String tapHint;

	/**
	 * Shadow image the size of viewRect, drawn behind the cell; null when there is no shadow.
	 */
	protected Bitmap shadow;

	/** Shadow size factor. */
	protected float shadowSize;

	/** Draw image area and border. */
	protected Paint imagePaint = new Paint();

	protected Paint textPaint = new Paint();

	// ------------------------------------------------------------------------
	protected boolean[] halfBorders = { false, false, false, false };
	
	public CollageFuncyView(Context context) {
		super(context);
		init(null);
	}

	public CollageFuncyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}
	
	private void init(AttributeSet attrs) {
		imagePaint.setColor(COLOR);
		imagePaint.setStyle(Paint.Style.FILL);
		imagePaint.setAntiAlias(true);

		textPaint.setColor(0xAAFFFFFF);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(BaseActivity.dip2px(getContext(), 20));
		textPaint.setShadowLayer(10, 0, 0, 0x88FFFFFF);
		textPaint.setTextAlign(Paint.Align.CENTER);

		tapHint = getContext().getString(R.string.tap_hint);

		if (attrs != null) {
			TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.Border);
			String halfBorder = typedArray.getString(R.styleable.Border_border);

			// Substring match, so any attribute value containing "left" sets the left flag.
			halfBorders[0] = halfBorder != null && halfBorder.indexOf("left") >= 0;
			halfBorders[1] = halfBorder != null && halfBorder.indexOf("top") >= 0;
			halfBorders[2] = halfBorder != null && halfBorder.indexOf("right") >= 0;
			halfBorders[3] = halfBorder != null && halfBorder.indexOf("bottom") >= 0;

			typedArray.recycle();
		}
	}

	/**
	 * Draws the rounded image area inside the border.
	 */
	protected void drawArea(Canvas canvas, boolean startAtZero) {
		
		int width = getWidth();
		int height = getHeight();
		BaseFuncyPanel funcyPanel = getFuncyPanel();
		
		// View 400x300 on a 1000x800 panel with border 0.02 gives borderX min(200, 20) = 20 and
		// borderY min(150, 16) = 16; a half left edge then starts at 10.
		float borderX = Math.min(width / 2, funcyPanel.getWidth() * border);
		float borderY = Math.min(height / 2, funcyPanel.getHeight() * border);
		
		float left = halfBorders[0] ? borderX / 2 : borderX;
		float top = halfBorders[1] ? borderY / 2 : borderY;
		float right = width - (halfBorders[2] ? borderX / 2 : borderX);
		float bottom = height - (halfBorders[3] ? borderY / 2 : borderY);

		RectF rect = new RectF(left, top, right, bottom);
		canvas.drawRoundRect(rect, width * radius, height * radius, imagePaint);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (viewRect == null) {
			viewRect = new RectF(0, 0, getWidth(), getHeight());
		}

		// The offscreen layer lets the transfer modes combine only this cell's pixels, not what is
		// already on screen.
		int canvasLayer = canvas.saveLayer(viewRect, null, Canvas.ALL_SAVE_FLAG);
		canvas.drawARGB(0, 0, 0, 0);

		imagePaint.setXfermode(SRC_mode);
		drawArea(canvas, false);

		if (getSource() != null) {
			// Draw the image only where the area was drawn
			Drawable drawable = getDrawable();
			// The cast needs the drawable to be a BitmapDrawable, as setImageBitmap installs; its
			// paint mode is swapped only for super.onDraw and then restored.
			Paint drawablePaint = ((BitmapDrawable) drawable).getPaint();
			Xfermode xfermode = drawablePaint.getXfermode();
			drawablePaint.setXfermode(SRC_IN_mode);
			super.onDraw(canvas);
			drawablePaint.setXfermode(xfermode);
		}
		else {
			drawTapHint(canvas);
		}

		if (shadow != null) {
			// DST_OVER puts the shadow underneath the pixels already in the layer.
			imagePaint.setXfermode(DST_OVER_mode);
			canvas.drawBitmap(shadow, viewRect.left, viewRect.top, imagePaint);
		}

		canvas.restoreToCount(canvasLayer);
	}

	protected void drawTapHint(Canvas canvas) {
		canvas.drawText(tapHint, viewRect.width() / 2, viewRect.height() / 2, textPaint);
	}
	
	@Override
	public void styleChanged(StyleEditorView.Style property, int value) {
		if (property == StyleEditorView.Style.BORDER) {
			// Slider values are divided by 200, so 10 gives a border of 0.05; shadow values are
			// divided by 100.
			border = value / 200F;
			resetShadow();
			invalidate();
		}
		else if (property == StyleEditorView.Style.RADIUS) {
			radius = value / 200F;
			resetShadow();
			invalidate();
		}
		else if (property == StyleEditorView.Style.SHADOW) {
			shadowSize = value / 100F;
			resetShadow();
			invalidate();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The shadow is built from the cell's size, so styles restored before layout get it here.
		resetShadow();
	}

	@SuppressLint("WrongCall")
	public void resetShadow() {
		if (shadow != null) {
			shadow.recycle();
			shadow = null;
		}

		// Shadow radius is shadowSize times border times the smaller side: 0.5 x 0.02 x 300 = 3
		// px; one pixel or less leaves no shadow.
		float actualShadow = shadowSize * border * Math.min(getWidth(), getHeight());
		if (actualShadow > 1) {
			// The area is drawn into a fresh bitmap, passed to the bitmap manager's
			// highlightImage, and that bitmap is recycled once the result becomes the shadow.
			Bitmap bitmap = Bitmap.createBitmap((int) viewRect.width(), (int) viewRect.height(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawARGB(0, 0, 0, 0);

			imagePaint.setXfermode(SRC_mode);
			drawArea(canvas, true);
			shadow = getBitmapManager().highlightImage(bitmap, actualShadow);
			bitmap.recycle();
		}
	}
	
	/**
	 * @return the border
	 */
	public float getBorder() {
		return border;
	}
	
}
