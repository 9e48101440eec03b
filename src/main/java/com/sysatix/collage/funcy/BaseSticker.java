/*
 * A movable overlay on a collage panel that draws its content through the subclass's drawSticker
 * and, while active, a rounded frame with a delete handle top-left and, from Honeycomb on, a
 * rotate handle bottom-right. On touch-down it asks the panel to reset sticker activity, activates
 * itself and picks a mode by where the finger lands: the delete corner removes it, the rotate
 * corner scales and rotates it about its centre, anywhere else drags it. Drags are clamped to the
 * panel by checkPosValue, moving layout margins before Honeycomb and the view position on later
 * versions. The sticker's parent's parent must be the BaseFuncyPanel. saveInstanceState and
 * restoreInstanceState keep class name, scale, rotation and position in a Bundle under a
 * caller-given prefix.
 */
package com.sysatix.collage.funcy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.sysatix.collage.BaseActivity;
import com.sysatix.collage.R;

public abstract class BaseSticker extends RelativeLayout implements View.OnTouchListener {

	private static final int ROTATE = 2;

	private static final int MOVE = 1;
	
	/**
	 * Handle bitmaps shared by every sticker, decoded once by the first constructor.
	 */
	private static Bitmap delete;
	
	private static Bitmap control;

	/**
	 * Touch-down point in the sticker's own coordinates; drags and rotations are measured against
	 * it.
	 */
	protected PointF startPoint;

	protected PointF movePoint;

	protected Paint paint;

	/**
	 * Handle size in pixels, 40 dp converted; also the gap between the view edge and the frame.
	 */
	protected final int controlSize;

	protected volatile boolean isActive;

	private int mode = 0;

	/**
	 * Current scale, clamped to 0.5..2; handle drawing and hit tests divide by it so handles keep
	 * their on-screen size.
	 */
	protected float scale = 1.0f;

	// ------------------------------------------------------------------------

	public BaseSticker(Context context) {
		super(context);
		setWillNotDraw(false);
		
		controlSize = BaseActivity.dip2px(getContext(), 40);
		
		// Both bitmaps are decoded together, so testing one is enough.
		if (delete == null) {
			delete = BitmapFactory.decodeResource(getResources(), R.drawable.hot_editor_close);
			control = BitmapFactory.decodeResource(getResources(), R.drawable.hot_editor_rotate);
		}

		paint = new Paint();
		paint.setAlpha(255);
		paint.setColor(0xFF4C4C4C);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
	}

	/**
	 * Does nothing when the state is unchanged; activating brings the sticker in front of its
	 * siblings before redrawing.
	 */
	public void setActive(boolean value) {
		if (isActive != value) {
			isActive = value;
			if (isActive) {
				getParent().bringChildToFront(this);
			}
			invalidate();
		}
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Call sub class draw
		drawSticker(canvas);

		if (isActive) {
			float width = getWidth();
			float height = getHeight();
			
			// max is the local size that becomes controlSize on screen after scaling: controlSize
			// 120 at scale 2 gives 60; p sets the frame inset controlSize - p, which is 60 there
			// and 100 at scale 0.5.
			float max = controlSize / scale;
			int p = (int) Math.max(controlSize / 6f, controlSize - max);

			canvas.drawRoundRect(new RectF(controlSize - p, controlSize - p, width - controlSize + p, height - controlSize + p), 5, 5, paint);
			canvas.drawBitmap(delete, null, new RectF(0, 0, max, max), paint);
			// The rotate handle is drawn only where view rotation exists.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				canvas.drawBitmap(control, null, new RectF(width - max, height - max, width, height), paint);
			}
		}
	}

	abstract protected void drawSticker(Canvas canvas);

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Forwards to RelativeLayout's own touch handling, not to this class's override.
		return super.onTouchEvent(event);
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A sticker with no parent, e.g. after removal, ignores events.
		if (getParent() == null) {
			return false;
		}

		float fx = event.getX();
		float fy = event.getY();

		int actionMasked = event.getActionMasked();

		if (actionMasked == MotionEvent.ACTION_DOWN) {
			if (!isActive) {
				((BaseFuncyPanel) getParent().getParent()).resetAllStickerActive(false);
				setActive(true);
			}
			startPoint = new PointF(fx, fy);

			// mode is 0 only before the first touch or after a second finger lifted; such a touch
			// always drags, and only later touches test the corner handles.
			if (mode == 0) {
				mode = MOVE;
			}
			else if (fx < controlSize / scale && fy < controlSize / scale) {
				// Delete button in the top-left corner
				((BaseFuncyPanel) getParent().getParent()).resetAllStickerActive(false);
				((RelativeLayout) getParent()).removeView(this);
			}
			else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && fx > getWidth() - controlSize / scale && fy > getHeight() - controlSize / scale) {
				// Rotate button in the bottom-right corner
				mode = ROTATE;
			}
			else {
				mode = MOVE;
			}
			// Returning true for the down event keeps the following move events coming; all other
			// events return false.
			return true;
		}
		else if (actionMasked == MotionEvent.ACTION_POINTER_UP) {
			// Lifting a second finger resets mode, so the next touch drags again.
			mode = 0;
		}
		else if (actionMasked == MotionEvent.ACTION_MOVE) {
			if (mode == MOVE) {
				moveTo(fx, fy);
			}
			else if (mode == ROTATE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				scaleAndRotateTo(fx, fy);
			}
		}

		return false;
	}

	@SuppressLint("NewApi")
	void scaleAndRotateTo(float x, float y) {
		float centerX = getWidth() / 2;
		float centerY = getHeight() / 2;

		// The rotation step is the angle swept around the view's centre, its pivot.
		double a1 = Math.atan2(startPoint.y - centerY, startPoint.x - centerX);
		double a2 = Math.atan2(y - centerY, x - centerX);

		float d1 = (float) Math.sqrt((startPoint.x - centerX) * (startPoint.x - centerX) + (startPoint.y - centerY) * (startPoint.y - centerY));
		float d2 = (float) Math.sqrt((x - centerX) * (x - centerX) + (y - centerY) * (y - centerY));

		// A start exactly on the centre would make the ratio divide by zero.
		if (d1 == 0) {
			return;
		}

		float newScale = scale * d2 / d1;
		newScale = Math.min(2f, Math.max(newScale, 0.5f));

		scale = newScale;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setScaleX(scale);
			setScaleY(scale);
			setRotation((float) (getRotation() + 180 * (a2 - a1) / Math.PI));
		}

		invalidate();
	}

	@SuppressLint("NewApi")
	public void saveInstanceState(Bundle outState, String prefix) {
		// Records the concrete class name; positions are stored as x or y plus twice controlSize,
		// e.g. controlSize 120 and x 50 store 290.
		outState.putString(prefix + ".class", this.getClass().getName());

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			outState.putFloat(prefix + ".scale", scale);
			outState.putFloat(prefix + ".rotation", this.getRotation());
			outState.putFloat(prefix + ".x", getX() + (controlSize << 1));
			outState.putFloat(prefix + ".y", getY() + (controlSize << 1));
		}
		else {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
			outState.putInt(prefix + ".x", layoutParams.leftMargin + (controlSize << 1));
			outState.putInt(prefix + ".y", layoutParams.topMargin + (controlSize << 1));
		}
	}

	@SuppressLint("NewApi")
	public void restoreInstanceState(Bundle savedInstanceState, String prefix) {
		// Restores only scale, defaulting to the current one, and rotation; position is not read
		// here.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			scale = savedInstanceState.getFloat(prefix + ".scale", scale);
			setScaleX(scale);
			setScaleY(scale);

			float rotation = savedInstanceState.getFloat(prefix + ".rotation");
			setRotation(rotation);
		}

		invalidate();
	}

	/**
	 * Clamps a position so the sticker stays within the panel.
	 */
	protected int checkPosValue(int value, int scope, boolean vertical) {
		// The upper bound comes from the panel's width, or its height for a vertical position.
		BaseFuncyPanel panel = (BaseFuncyPanel) getParent().getParent();
		// The lower bound is 1.2 controlSize shifted by controlSize - scope; with controlSize 100,
		// scope 400 and a 1000 px panel, values are clamped to -180..880.
		int min = (int) (controlSize * 1.2);
		int max = (vertical ? panel.getHeight() : panel.getWidth()) - min;
		min += controlSize - scope;
		return value < min ? min : (value > max ? max : value);
	}

	@SuppressLint("NewApi")
	protected void moveTo(float x, float y) {
		int width = getWidth();
		int height = getHeight();

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();

			int oldLeft = layoutParams.leftMargin;
			int oldTop = layoutParams.topMargin;

			layoutParams.leftMargin = checkPosValue((int) (layoutParams.leftMargin + x - startPoint.x), width, false);
			layoutParams.topMargin = checkPosValue((int) (layoutParams.topMargin + y - startPoint.y), height, true);

			// Right and bottom margins shift by the same amount so RelativeLayout keeps the
			// sticker's size.
			layoutParams.rightMargin -= layoutParams.leftMargin - oldLeft;
			layoutParams.bottomMargin -= layoutParams.topMargin - oldTop;
			setLayoutParams(layoutParams);
			getParent().requestLayout();
		}
		else {
			// The local delta times scale gives the parent-space distance, then it is rotated by
			// the view's rotation: at 90 degrees and scale 1, a local move of (10,0) becomes
			// (0,10).
			float dx = (x - startPoint.x) * scale;
			float dy = (y - startPoint.y) * scale;

			// Rotate the local movement into parent coordinates
			float cosValue = (float) Math.cos(Math.PI * getRotation() / 180);
			float sinValue = (float) Math.sin(Math.PI * getRotation() / 180);

			float moveX = cosValue * dx - sinValue * dy;
			float moveY = sinValue * dx + cosValue * dy;

			setX(checkPosValue((int) (getX() + moveX), width, false));
			setY(checkPosValue((int) (getY() + moveY), height, true));
		}
	}
}
