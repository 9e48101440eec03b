/*
 * Hosts a collage as stacked layers: a background layer, a frame layer and a sticker layer on top,
 * with the collage views kept in a list. Style changes set background colour, background image or
 * frame on the layers, are forwarded to every registered collage view and are recorded in a panel
 * state object. Touches first deactivate an active sticker, then close an open editor.
 * saveInstanceState and restoreInstanceState write and read the collage views by id, the panel
 * state and each sticker under "sticker.<index>" keys; restore needs the same view ids to exist in
 * the panel. The content can be rendered to a bitmap of any size or to a JPEG file.
 */
package com.sysatix.collage.funcy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sysatix.collage.BaseActivity;
import com.sysatix.collage.CollageActivity;
import com.sysatix.collage.R;
import com.sysatix.collage.image.BitmapManager;
import com.sysatix.collage.model.FuncyPanelSate;
import com.sysatix.collage.view.StyleEditorView;
import com.sysatix.collage.view.TextEditorView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseFuncyPanel extends RelativeLayout implements StyleEditorView.OnStyleChangedListener, View.OnTouchListener {

	// Background layer
	protected RelativeLayout background;
	// Frame layer
	protected RelativeLayout frame;
	// Sticker layer
	protected RelativeLayout stickers;

	private List<BaseFuncyView> funcyViews = new ArrayList<BaseFuncyView>();

	private FuncyPanelSate panelState = new FuncyPanelSate();

	/** Each funcy view's layout params in the 512-unit design space, kept from its first layout. */
	private Map<BaseFuncyView, RelativeLayout.LayoutParams> designParams = new HashMap<BaseFuncyView, RelativeLayout.LayoutParams>();

	public BaseFuncyPanel(Context context) {
		super(context);
		initForFuncy();
		setOnTouchListener(this);
	}

	public BaseFuncyPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		initForFuncy();
		setOnTouchListener(this);
	}

	public BaseFuncyPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initForFuncy();
		setOnTouchListener(this);
	}

	protected void initForFuncy() {
		background = new RelativeLayout(getContext());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		background.setBackgroundColor(Color.WHITE);
		// Index -1 appends, so the layers stack in the order added: background at the bottom, then
		// frame, then stickers.
		addView(background, -1, params);

		frame = new RelativeLayout(getContext());
		addView(frame, params);

		stickers = new RelativeLayout(getContext());
		addView(stickers, params);

		// reset sticker when click
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				resetAllStickerActive(false);
			}
		});
	}

	public void setBackgroundImage(int resid) {
		background.setBackgroundColor(Color.TRANSPARENT);
		// The "none" choice shows plain white instead of a drawable; either way the chosen id is
		// recorded.
		if (R.drawable.frame_or_bg_none == resid) {
			background.setBackgroundColor(Color.WHITE);
		} else {
			background.setBackgroundResource(resid);
		}
		panelState.setProperty(StyleEditorView.Style.BACKGROUNDIMAGE, resid);
	}

	public void setFrame(int resourceId) {
		// Choosing "none" only clears the frame; the FRAME property is recorded in panelState only
		// for a real frame.
		if (R.drawable.frame_or_bg_none == resourceId) {
			frame.setBackgroundColor(Color.TRANSPARENT);
		} else {
			frame.setBackgroundResource(resourceId);

			// Raising the frame and then the stickers keeps stickers above the frame and both
			// above any collage views.
			bringChildToFront(frame);
			bringChildToFront(stickers);
			panelState.setProperty(StyleEditorView.Style.FRAME, resourceId);
		}
	}

	public void addSticker(View view) {
		stickers.addView(view);

		bringChildToFront(frame);
		bringChildToFront(stickers);

		// deactivate the currently active sticker
		if (view instanceof BaseSticker) {
			resetAllStickerActive(false);
		}
	}

	public BaseSticker resetAllStickerActive(boolean isActive) {
		// Stops at the first active sticker and returns it, so at most one sticker is changed per
		// call; null means none was active.
		for (int i = 0; i < stickers.getChildCount(); i++) {
			View child = stickers.getChildAt(i);
			if (child instanceof BaseSticker) {
				BaseSticker sticker = (BaseSticker) child;
				if (sticker.isActive) {
					sticker.setActive(isActive);
					return sticker;
				}
			}
		}
		return null;
	}

	public List<BaseFuncyView> getFuncyViews() {
		return funcyViews;
	}

	/** Panels that scale their views on layout scale these, so a second layout gives the same result. */
	protected RelativeLayout.LayoutParams getDesignParams(BaseFuncyView view) {
		if (!designParams.containsKey(view)) {
			// The copy constructor keeps a separate snapshot, so later edits to the view's live
			// params do not alter the stored design values.
			designParams.put(view, new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) view.getLayoutParams()));
		}
		return designParams.get(view);
	}

	public void addFuncyView(BaseFuncyView view) {
		// Duplicates are ignored, so each view receives style changes once.
		if (!funcyViews.contains(view)) {
			funcyViews.add(view);
		}
	}

	@Override
	public void styleChanged(StyleEditorView.Style property, int value) {
		if (StyleEditorView.Style.BACKGROUNDCOLOR == property) {
			background.setBackgroundColor(value);
		} else if (StyleEditorView.Style.BACKGROUNDIMAGE == property) {
			setBackgroundImage(value);
		} else if (StyleEditorView.Style.FRAME == property) {
			setFrame(value);
		}
		// Every style, including panel-only ones, is passed to each view, which ignores the ones
		// it does not handle.
		for (BaseFuncyView funcyView : funcyViews) {
			funcyView.styleChanged(property, value);
		}
		panelState.setProperty(property, value);
	}

	public Bitmap getContentBitmap(int width, int height) {
		// Drawing is scaled from view size to target size; a 600x600 panel saved at 1200x1200
		// draws with scale 2 on both axes.
		float scaleWidth = (float) width / getWidth();
		float scaleHeight = (float) height / getHeight();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.scale(scaleWidth, scaleHeight);
		draw(canvas);
		return bitmap;
	}

	public boolean saveToFile(File target, int w, int h) {
		boolean success = true;

		try {
			Bitmap bitmap = getContentBitmap(w, h);
			try (FileOutputStream out = new FileOutputStream(target)) {
				// JPEG at quality 100; any failure shows a toast with the message and yields
				// false.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			}
			bitmap.recycle();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getContext(), "Error " + e.getMessage(), Toast.LENGTH_LONG).show();
			success = false;
		}
		return success;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// A touch that only deactivates a sticker is consumed, so it does not also close an
		// editor.
		BaseSticker activeSticker = resetAllStickerActive(false);
		if (activeSticker != null) {
			return true;
		}

		CollageActivity activity = ((CollageActivity) getContext());
		if (null != activity.getActiveEditor()) {
			activity.showEditor(null);
			return true;
		}

		// Returning false lets normal touch handling continue, which can fire the click listener
		// set in initForFuncy.
		return false;
	}

	public BitmapManager getBitmapManager() {
		return ((BaseActivity) getContext()).getBitmapManager();
	}

	public Point getStickerOffset() {
		int offset = getWidth() / 4;
		int offsetY = getHeight() / 4;
		// Stickers cycle over the four quarter points by count: 0 gives (w/4, h/4), 1 gives (3w/4,
		// h/4), 2 gives (w/4, 3h/4), 3 gives (3w/4, 3h/4), and 4 starts over.
		int stickerX = stickers.getChildCount() % 2 > 0 ? 3 * offset : offset;
		int stickerY = stickers.getChildCount() % 4 > 1 ? 3 * offsetY : offsetY;
		return new Point(stickerX, stickerY);
	}

	public void saveInstanceState(Bundle outState) {
		panelState.saveToBundle(outState);

		// funcyViews
		int[] funcyViewsIds = new int[funcyViews.size()];
		for (int i = 0; i < funcyViewsIds.length; i++) {
			// Ids are stored so restore can find the same views with findViewById; each view
			// writes its own state into the same bundle.
			funcyViewsIds[i] = funcyViews.get(i).getId();
			funcyViews.get(i).saveInstanceState(outState);
		}
		outState.putIntArray("FuncyPanelSate.funcyViewsIds", funcyViewsIds);

		// stickers
		int count = stickers.getChildCount();
		outState.putInt("stickers.count", count);
		for (int i = 0; i < count; i++) {
			String prefix = "sticker." + i;
			// Every child of the sticker layer is cast to BaseSticker, so only stickers may be
			// added there.
			BaseSticker sticker = (BaseSticker) stickers.getChildAt(i);
			sticker.saveInstanceState(outState, prefix);
		}
	}

	public void restoreInstanceState(Bundle savedInstanceState) {

		int[] restoreFuncyViewIds = savedInstanceState.getIntArray("FuncyPanelSate.funcyViewsIds");
		// Each saved id must match a collage view in this panel, or the lookup yields no view to
		// restore.
		for (int restoreFuncyViewId : restoreFuncyViewIds) {
			BaseFuncyView findView = (BaseFuncyView) findViewById(restoreFuncyViewId);
			findView.restoreInstanceState(savedInstanceState);
		}

		panelState = new FuncyPanelSate();
		panelState.readBundle(savedInstanceState, this);

		int count = savedInstanceState.getInt("stickers.count");
		for (int i = 0; i < count; i++) {
			String prefix = "sticker." + i;
			String clsName = savedInstanceState.getString(prefix + ".class");
			// Positions are stored as floats and truncated to whole pixels here.
			Point pos = new Point((int) savedInstanceState.getFloat(prefix + ".x"), (int) savedInstanceState.getFloat(prefix + ".y"));
			// The saved class name selects the kind: TextSticker entries rebuild from their text,
			// and anything else is treated as an image sticker with a stored resource id.
			if (TextSticker.class.getName().equals(clsName)) {
				String text = savedInstanceState.getString(prefix + "." + TextEditorView.TextProperty.TEXT.name());
				TextSticker sticker = new TextSticker(getContext(), text, pos);
				// Only text stickers get the activity as listener for active-state changes.
				sticker.setOnActiveStateChangedListener((CollageActivity) getContext());
				addSticker(sticker);
				sticker.restoreInstanceState(savedInstanceState, prefix);
			} else {
				int stickerId = savedInstanceState.getInt(prefix + ".sticker");
				ImageSticker sticker = new ImageSticker(getContext(), stickerId, pos);
				addSticker(sticker);
				sticker.restoreInstanceState(savedInstanceState, prefix);
			}
		}
		// Requests a new layout after all restored views and stickers are in place.
		requestLayout();
	}
}
