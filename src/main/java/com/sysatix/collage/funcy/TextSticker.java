/*
 * Draws a text string as a movable sticker view whose layout size is the measured text bounds plus
 * twice controlSize on each axis, rendering a faded shadow trail, the text itself and, while
 * active, an edit button in the top-right corner. Touching that corner while active calls the
 * listener's showActiveEditor and marks the editor visible, which hides the button until the
 * sticker is deactivated. Edits arrive through textPropertyChanged and are routed to setText,
 * setTextColor or setShadowSize, each of which invalidates so the next drawSticker shows the
 * change. One shared Paint is reconfigured by getPaint before every measurement and draw.
 */
package com.sysatix.collage.funcy;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.sysatix.collage.R;
import com.sysatix.collage.view.TextEditorView;

public class TextSticker extends BaseSticker implements TextEditorView.OnTextPropertyChangedListener {
	private String text;
	private Typeface typeface = Typeface.create("System", Typeface.BOLD);
	private float shadowSize = 0;
	private float textAlpha = 1.0f;
	private int textColor = Color.WHITE;
	private boolean isEditorVisible = false;

	private static Bitmap edit;

	public interface OnActiveStateChangedListener {

		public void showActiveEditor(TextSticker textSticker);

		public void activeStateChanged(TextSticker textSticker, boolean active);

	}

	private OnActiveStateChangedListener onActiveStateChangedListener;

	public TextSticker(Context context, String text, Point position) {
		super(context);
		this.text = text;
		Activity activity = (Activity) context;
		Display display = activity.getWindow().getWindowManager().getDefaultDisplay();
		int width = display.getWidth();

		Rect r = new Rect();
		Paint textPaint = getPaint();
		textPaint.getTextBounds(text, 0, text.length(), r);

		// Size is the text bounds plus controlSize << 1 (twice controlSize) per axis, e.g. 100x30
		// text with controlSize 40 gives 180x110.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(r.width() + (controlSize << 1),
				r.height() + (controlSize << 1));
		// The sticker is offset up-left of the touch point by twice controlSize, then clamped so
		// its right edge stays inside the display width.
		layoutParams.leftMargin = Math.min(position.x - (controlSize << 1), width - layoutParams.width);
		layoutParams.topMargin = Math.min(position.y - (controlSize << 1), width - layoutParams.height);
		this.setLayoutParams(layoutParams);

		// The edit icon is static, so it is decoded once and shared by every instance.
		if (edit == null) {
			edit = BitmapFactory.decodeResource(getResources(), R.drawable.hot_editor_edit);
		}
	}

	@Override
	protected void drawSticker(Canvas canvas) {
		float w = getWidth();

		Paint textPaint = getPaint();
		if (text != null && text.length() > 0) {
			textPaint.setShadowLayer(shadowSize, 0, 0, textColor);
			textPaint.setColor(textColor);
			// Four trail passes with alpha 51, 102, 153, 204, each shifted up-left by
			// shadowSize/20*i; shadowSize 20 gives shifts of 1, 2, 3 and 4 px, and shadowSize 0
			// stacks them all under the text.
			for (int i = 1; i < 5; i++) {
				textPaint.setAlpha(51 * i);// 51 = 255/5
				float a = shadowSize / 20 * i;
				canvas.drawText(text, w / 2 - a, (getHeight() + controlSize) / 2 - a, textPaint);
			}

			// The final pass uses textAlpha mapped onto 0..255, drawn at the unshifted centre.
			textPaint.setAlpha((int) (textAlpha * 255));
			canvas.drawText(text, w / 2, (getHeight() + controlSize) / 2, textPaint);
		}

		// draw edit button
		if (isActive && !isEditorVisible) {
			// The button is a square of side controlSize/scale in the top-right corner;
			// onTouchEvent hit-tests this same region.
			float size = controlSize / scale;
			RectF editSrc = new RectF(w- size, 0, w, size);

			canvas.drawBitmap(edit, null, editSrc, textPaint);
		}
	}

	Paint textPaint = new Paint();

	private Paint getPaint() {
		textPaint.setTypeface(typeface);
		textPaint.setTextSize(controlSize);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.CENTER);

		return textPaint;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getParent() == null) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		int action = event.getActionMasked();
		if(action == MotionEvent.ACTION_DOWN) {
			// Opens the editor only for a down event inside the drawn button, and only once until
			// setActive(false) clears the flag.
			if (isActive && (!isEditorVisible) && y < controlSize / scale && x > (getWidth() - controlSize / scale) && onActiveStateChangedListener != null) {
				onActiveStateChangedListener.showActiveEditor(this);
				setEditorVisible(true);
				invalidate();
			}
		}
		// Always delegates, so the base class still handles the gesture after the button check.
		return super.onTouchEvent(event);
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
		Rect r = new Rect();
		Paint textPaint = getPaint();
		textPaint.getTextBounds(text, 0, text.length(), r);

		// Reuses the params set in the constructor; only width and height change, so the margins
		// and position are kept.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getLayoutParams();
		params.width = r.width() + (controlSize << 1);
		params.height = r.height() + (controlSize << 1);
		this.setLayoutParams(params);

		invalidate();
	}

	public float getShadowSize() {
		return shadowSize;
	}

	public void setShadowSize(float shadowSize) {
		this.shadowSize = shadowSize;
		invalidate();
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
		invalidate();
	}

	public boolean isEditorVisible() {
		return isEditorVisible;
	}

	public void setEditorVisible(boolean isEditorVisible) {
		this.isEditorVisible = isEditorVisible;
	}

	@Override
	public void textPropertyChanged(TextEditorView.TextProperty property, Object value) {
		if (property == TextEditorView.TextProperty.TEXT) {
			// Skips the relayout when the editor reports the text already shown.
			if (!getText().equals(value)) {
				setText((String) value);
			}
		} else if (property == TextEditorView.TextProperty.COLOR) {
			setTextColor((Integer) value);
		} else if (property == TextEditorView.TextProperty.SHADOW) {
			// Shadow arrives as an Integer and is widened to the float field.
			setShadowSize((Integer) value);
		}
	}

	public OnActiveStateChangedListener getOnActiveStateChangedListener() {
		return onActiveStateChangedListener;
	}

	public void setOnActiveStateChangedListener(OnActiveStateChangedListener onActiveStateChangedListener) {
		this.onActiveStateChangedListener = onActiveStateChangedListener;
	}

	@Override
	public void setActive(boolean isActive) {
		boolean old = this.isActive;
		super.setActive(isActive);
		// The listener hears only real transitions, not repeated calls with the same state.
		if (this.isActive != old && onActiveStateChangedListener != null) {
			onActiveStateChangedListener.activeStateChanged(this, this.isActive);
		}
		// Deactivation resets the editor flag so the edit button shows again on the next
		// activation.
		if (!isActive) {
			setEditorVisible(false);
			invalidate();
		}
	}

	@Override
	public void saveInstanceState(Bundle outState, String key) {
		super.saveInstanceState(outState, key);
		// Keys are the caller's key plus "." plus the property name; restoreInstanceState reads
		// COLOR and SHADOW back under the same keys.
		outState.putString(key + "." + TextEditorView.TextProperty.TEXT.name(), getText());
		outState.putInt(key + "." + TextEditorView.TextProperty.COLOR.name(), getTextColor());
		outState.putFloat(key + "." + TextEditorView.TextProperty.SHADOW.name(), shadowSize);
	}

	@Override
	public void restoreInstanceState(Bundle savedInstanceState, String key) {
		super.restoreInstanceState(savedInstanceState, key);
		// restore text sticker
		textColor = savedInstanceState.getInt(key + "." + TextEditorView.TextProperty.COLOR.name());
		shadowSize = savedInstanceState.getFloat(key + "." + TextEditorView.TextProperty.SHADOW.name());
		invalidate();
	}
}
