/*
 * An image cell of a collage that shows a picture through its image matrix, pans it with one
 * finger and pinch-zooms it with two, with checkState clamping the result so the picture keeps
 * covering the cell rectangle. Each touch first goes through checkPanelState, which can close an
 * active sticker or editor on the enclosing panel. A single-finger touch on a transparent pixel of
 * the drawing cache is swallowed, and every other touch reaches processTouchEvent. setSource loads
 * a bitmap through the panel's BitmapManager, derives the zoom range from viewRect and centres the
 * picture, and checkState later relies on that range, viewRect and the image size. The panel is
 * found by walking up the ancestors and is cached, and the view registers with it when attached;
 * saveInstanceState and restoreInstanceState keep the rectangle, source and matrix in a Bundle
 * under keys prefixed with the view id.
 */
package com.sysatix.collage.funcy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

import com.sysatix.collage.CollageActivity;
import com.sysatix.collage.image.BitmapManager;
import com.sysatix.collage.view.StyleEditorView;

public abstract class BaseFuncyView extends ImageView implements View.OnTouchListener, StyleEditorView.OnStyleChangedListener {

	/**
	 * Fill colour of the cell area, used by CollageFuncyView's image paint.
	 */
	public static final int COLOR = Color.LTGRAY;

	/**
	 * Shared transfer modes for compositing a cell's layers; SRC_IN keeps new pixels only where
	 * the layer already has alpha.
	 */
	public static final PorterDuffXfermode SRC_IN_mode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

	public static final PorterDuffXfermode SRC_mode = new PorterDuffXfermode(PorterDuff.Mode.SRC);

	public static final PorterDuffXfermode DST_OVER_mode = new PorterDuffXfermode(PorterDuff.Mode.DST_OVER);

	public static final PorterDuffXfermode DST_IN_mode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

	public static final PorterDuffXfermode CLEAR_mode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

	/** Indicate touch gesture mode. */
	protected static final int NONE = 0;

	/** Indicate touch gesture mode. */
	protected static final int DRAG = 1;

	/** Indicate touch gesture mode. */
	protected static final int ZOOM = 2;

	/** Maximum scale as a multiple of the minimum scale. */
	private static final int MAX_MULTIPLE = 10;

	/**
	 * Bundle key suffix for the four edges of viewRect; the view id is prepended so several cells
	 * can share one Bundle.
	 */
	private static final String WH_KEY = ".localRectF";

	/** Use to reset image view matrix. */
	protected Matrix matrix = new Matrix();

	/** Matrix at the start of the current gesture. */
	protected Matrix savedMatrix = new Matrix();

	/** Indicate touch gesture mode. */
	protected int mode = NONE;

	/** Use to calculate gesture interval. */
	protected PointF start = new PointF();

	/** Use to calculate gesture interval. */
	protected PointF mid = new PointF();

	/** Use to calculate gesture interval. */
	float oldDist = 1f;

	/** The rectangle represent this view. */
	protected RectF viewRect;

	// ------------------------------------------------------------------------
	/** Image width. */
	private int imageWidth;

	/** Image height. */
	private int imageHeight;

	/**
	 * Smallest scale at which the image still covers viewRect on both axes; computed in setSource.
	 */
	private float minScaleRate;

	/**
	 * Upper zoom bound, MAX_MULTIPLE times minScaleRate.
	 */
	private float maxScaleRate;

	/** Buffer for matrix values. */
	private final float[] mMatrixValues = new float[9];

	/** Image source Uri. */
	private Uri source;

	/**
	 * Enclosing panel, found lazily by getFuncyPanel and then cached.
	 */
	private BaseFuncyPanel funcyPanel;

	/**
	 * Key suffixes for the source Uri and the nine matrix values, both saved only when a source is
	 * set.
	 */
	private static final String SOURCE_KEY = ".source";

	private static final String MATRIX_KEY = ".matirx";

	// ------------------------------------------------------------------------
	/**
	 * @see android.widget.ImageView#ImageView(android.content.Context)
	 */
	public BaseFuncyView(Context context) {
		super(context);
		// Every constructor ends here, so each instance gets matrix scaling and uses itself as its
		// touch listener.
		initEventHandler();
	}

	/**
	 * @see android.widget.ImageView#ImageView(android.content.Context,
	 *      android.util.AttributeSet)
	 */
	public BaseFuncyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initEventHandler();
	}

	/**
	 * @see android.widget.ImageView#ImageView(android.content.Context,
	 *      android.util.AttributeSet, int)
	 */
	public BaseFuncyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initEventHandler();
	}

	/**
	 * MATRIX scale type is needed for setImageMatrix to take effect, and the drawing cache is
	 * enabled because onTouch reads its pixels.
	 */
	private void initEventHandler() {
		setScaleType(ScaleType.MATRIX);
		setOnTouchListener(this);

		setLongClickable(true);
		setDrawingCacheEnabled(true);
	}

	@Override
	public boolean isOpaque() {
		// An opaque cell would get a drawing cache without alpha, hiding all beneath its cut-out parts.
		return false;
	}

	/**
	 * Returns true, consuming the event, when the panel closed something or a single finger hit a
	 * transparent pixel; otherwise it processes the gesture and returns false so the view's own
	 * touch handling still runs.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean consumed = true;

		if (!checkPanelState()) {
			float x = event.getX();
			float y = event.getY();

			if (event.getPointerCount() == 1) {
				Bitmap bitmap = getDrawingCache();
				// The bounds check keeps getPixel inside the bitmap; a fully transparent pixel
				// means the finger is on a cut-out part, so the image is left untouched.
				if (bitmap != null && x >= 0 && x < bitmap.getWidth() && y >= 0 && y < bitmap.getHeight() && bitmap.getPixel((int) x, (int) y) == Color.TRANSPARENT) {
					// Touched transparent part
					return consumed;
				}
			}

			processTouchEvent(event);
			consumed = false;
		}

		return consumed;
	}

	/**
	 * Runs a small gesture state machine: DOWN snapshots the current image matrix into matrix and
	 * savedMatrix and records start, and each MOVE rebuilds from savedMatrix so changes are
	 * measured from the gesture start instead of piling up.
	 */
	protected void processTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Pointer down
			matrix.set(getImageMatrix());
			savedMatrix.set(matrix);
			start.set(x, y);
			mode = DRAG;
			break;

		case MotionEvent.ACTION_POINTER_UP:
			// Second pointer up
			mode = NONE;
			break;

		case MotionEvent.ACTION_UP:
			// Pointer up
			if (mode == DRAG) {
				// A release with no source set, or a tap that moved under 10 px on both axes,
				// opens the menu at the touch point; for example, down at (100,100) and up at
				// (105,108) counts as a tap.
				if (getSource() == null || (Math.abs(x - start.x) < 10 && Math.abs(y - start.y) < 10)) {
					// Select picture source
					mode = NONE;
					((CollageActivity) getContext()).showFuncyViewMenu(this, (int) x, (int) y);
					break;
				}
			}
			mode = NONE;
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			// A pinch starts only with the fingers over 10 px apart, which also keeps oldDist away
			// from zero before it is used as a divisor.
			if (event.getPointerCount() > 1) {
				oldDist = spacing(event);
				if (oldDist > 10f) {
					savedMatrix.set(matrix);
					midPoint(mid, event);
					mode = ZOOM;
				}
			}
			break;

		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				// Pointer move, drag
				matrix.set(savedMatrix);
				float disX = x - start.x;
				float disY = y - start.y;
				matrix.postTranslate(disX, disY);
				matrix = checkState(matrix);
			}
			else if (mode == ZOOM && event.getPointerCount() > 1) {
				// Two pointers move, zoom
				float newDist = spacing(event);

				if (newDist > 10f) {
					matrix.set(savedMatrix);
					// Scale is relative to the spacing at pinch start; oldDist 100 and newDist 150
					// scale by 1.5 about the midpoint.
					float scale = newDist / oldDist;
					matrix.postScale(scale, scale, mid.x, mid.y);
					matrix = checkState(matrix);
				}
			}

		default:
			// Nothing to do
		}

		// Applied after every action, including releases, where matrix is simply reapplied.
		setImageMatrix(matrix);
	}

	/**
	 * Clamps scale and offset so the image keeps covering the view rectangle.
	 */
	protected Matrix checkState(Matrix matrix) {
		// With no view rectangle yet, the matrix is returned unclamped.
		if (viewRect != null) {
			float scale = getScale(matrix);
			// Only MSCALE_X is read and the matrix is rebuilt as uniform scale plus translation,
			// so any other transform in it is dropped.
			scale = checkValue(scale, minScaleRate, maxScaleRate);

			PointF offset = getOffset(matrix);
			// Offsets stay between the right edge minus the scaled width and the left edge; a 300
			// px wide rectangle and a 400 px image at scale 1 allow x offsets from -100 to 0.
			offset.x = checkValue(offset.x, viewRect.right - imageWidth * scale, viewRect.left);
			offset.y = checkValue(offset.y, viewRect.bottom - imageHeight * scale, viewRect.top);

			// The passed matrix is rebuilt in place and returned, so callers may reassign it.
			matrix.reset();
			matrix.postScale(scale, scale);
			matrix.postTranslate(offset.x, offset.y);
		}

		return matrix;
	}

	@SuppressLint("FloatMath")
	protected float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Writes the midpoint of the first two pointers into the given point.
	 */
	protected void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * @return the source
	 */
	public Uri getSource() {
		return source;
	}

	/**
	 * @param source
	 *            the source to set
	 */
	public void setSource(Uri source) {
		// The source is stored only once its bitmap loads; if loading yields null the previous
		// image and source stay, and exceptions are logged rather than thrown.
		try {
			// The rectangle is taken from the current size only once laid out and only if none was
			// set, e.g. by setViewRect or a restore.
			if (getWidth() > 0 && viewRect == null) {
				viewRect = new RectF(0, 0, getWidth(), getHeight());
			}

			Bitmap loadedBitmap = getBitmapManager().loadScaledBitmap(source);
			if (loadedBitmap != null) {
				this.source = source;
				imageWidth = loadedBitmap.getWidth();
				imageHeight = loadedBitmap.getHeight();

				// Make image scale fit in screen
				float scaleWidth = viewRect.width() / imageWidth;
				float scaleHeight = viewRect.height() / imageHeight;
				// Taking the larger ratio makes the image cover both dimensions; a 300x200
				// rectangle and a 600x800 image give ratios 0.5 and 0.25, so scale 0.5 yields
				// 300x400.
				minScaleRate = Math.max(scaleWidth, scaleHeight);
				maxScaleRate = minScaleRate * MAX_MULTIPLE;

				Matrix matrix = new Matrix();
				matrix.postScale(minScaleRate, minScaleRate);
				// Centres the overflow: in that example yoffset is (200 - 400) / 2 = -100,
				// cropping 100 px at top and bottom.
				float xoffset = viewRect.left + (viewRect.width() - (minScaleRate * imageWidth)) / 2;
				float yoffset = viewRect.top + (viewRect.height() - (minScaleRate * imageHeight)) / 2;
				matrix.postTranslate(xoffset, yoffset);
				setImageMatrix(matrix);
				setImageBitmap(loadedBitmap);
				invalidate();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			Log.e("setSource", "Error when open image " + source + ", message" + e.getMessage());
		}
	}

	/**
	 * Reads through the shared value buffer, so the result is the zoom only for a matrix with no
	 * rotation or skew.
	 */
	protected float getScale(Matrix matrix) {
		matrix.getValues(mMatrixValues);
		return mMatrixValues[Matrix.MSCALE_X];
	}

	/**
	 * Returns a new PointF, so callers can adjust it freely.
	 */
	public PointF getOffset(Matrix matrix) {
		matrix.getValues(mMatrixValues);
		return new PointF(mMatrixValues[Matrix.MTRANS_X], mMatrixValues[Matrix.MTRANS_Y]);
	}

	/**
	 * Registers with the enclosing panel on attach, so this view has to sit inside a
	 * BaseFuncyPanel.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		getFuncyPanel().addFuncyView(this);
	}

	/**
	 * @return the nearest ancestor panel
	 */
	public BaseFuncyPanel getFuncyPanel() {
		// The ancestor search runs until a panel is found; a null result is not cached, so later
		// calls search again.
		if (funcyPanel == null) {
			ViewParent parent = getParent();

			while (parent != null) {
				if (parent instanceof BaseFuncyPanel) {
					funcyPanel = (BaseFuncyPanel) parent;
					break;
				}
				else {
					parent = parent.getParent();
				}
			}
		}

		return funcyPanel;
	}

	/**
	 * Clamps v to min..max; max is tested first, so if min exceeds max the result is max.
	 */
	protected float checkValue(float v, float min, float max) {
		return v > max ? max : (v < min ? min : v);
	}

	protected BitmapManager getBitmapManager() {
		return getFuncyPanel().getBitmapManager();
	}

	/**
	 * @return true if the touch was consumed by closing a sticker or editor
	 */
	protected boolean checkPanelState() {
		// Consumed when the panel's resetAllStickerActive returns non-null or when an open editor
		// is closed; only when neither happens does the touch go on to the image, and the context
		// must be a CollageActivity.
		boolean consumed = true;

		if (getFuncyPanel().resetAllStickerActive(false) == null) {
			CollageActivity activity = (CollageActivity) getContext();

			if (activity.getActiveEditor() != null) {
				activity.showEditor(null);
			}
			else {
				consumed = false;
			}
		}

		return consumed;
	}

	/**
	 * The rectangle is always saved, built from the current size if missing; source and matrix
	 * follow only when a source is set.
	 */
	public void saveInstanceState(Bundle outState) {
		int id = getId();

		if (viewRect == null) {
			viewRect = new RectF(0, 0, getWidth(), getHeight());
		}
		float[] wh = { viewRect.left, viewRect.top, viewRect.right, viewRect.bottom };

		outState.putFloatArray(id + WH_KEY, wh);

		if (getSource() != null) {
			outState.putString(id + SOURCE_KEY, getSource().toString());
			getImageMatrix().getValues(mMatrixValues);
			outState.putFloatArray(id + MATRIX_KEY, mMatrixValues);
		}
	}

	/**
	 * Expects the rectangle entry written by saveInstanceState for the same view id.
	 */
	public void restoreInstanceState(Bundle savedInstanceState) {
		int id = getId();

		// Build RectF with exact size
		float[] wh = savedInstanceState.getFloatArray(id + WH_KEY);
		// Rebuilt before setSource because setSource derives the zoom range and centring from
		// viewRect.
		viewRect = new RectF(wh[0], wh[1], wh[2], wh[3]);

		if (savedInstanceState.containsKey(id + SOURCE_KEY)) {
			String sourceStr = savedInstanceState.getString(id + SOURCE_KEY);
			Uri sourceUri = Uri.parse(sourceStr);
			// setSource fits and centres the picture; the saved matrix then replaces that fit,
			// restoring the user's pan and zoom.
			setSource(sourceUri);

			float[] mv = savedInstanceState.getFloatArray(id + MATRIX_KEY);
			System.arraycopy(mv, 0, mMatrixValues, 0, mv.length);
			matrix = new Matrix();
			matrix.setValues(mv);
			setImageMatrix(matrix);
			invalidate();
		}
	}

	/**
	 * @param viewRect
	 *            the viewRect to set
	 */
	public void setViewRect(RectF viewRect) {
		// Stored by reference; checkState, setSource and subclasses' drawing all read it.
		this.viewRect = viewRect;
	}

}
