/*
 * Funcy panel for the style mode. It builds white background, frame and sticker layers that fill
 * the panel, and it marks all stickers inactive when the panel itself is clicked. It sets border
 * and radius to 0 on every view it receives. When layout bounds change, it rescales the views from
 * a 512-unit design width and resets each view's rect to its new size.
 */
package com.sysatix.collage.funcy;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.sysatix.collage.view.StyleEditorView;

public class StyleFuncyPanel extends BaseFuncyPanel {
	
	public StyleFuncyPanel(final Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public StyleFuncyPanel(final Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public StyleFuncyPanel(final Context context) {
		super(context);
	}
	
	@Override
	protected void initForFuncy() {
		background = new RelativeLayout(getContext());
		RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		// Index -1 appends the child; the background, frame and sticker layers stack in the order
		// they are added.
		addView(background, -1, ll);
		background.setBackgroundColor(Color.WHITE);
		
		frame = new RelativeLayout(getContext());
		// The same full-size params object is reused for every layer.
		addView(frame, ll);
		
		stickers = new RelativeLayout(getContext());
		addView(stickers, ll);
		
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetAllStickerActive(false);
			}
		});
	}

	@Override
	public void addFuncyView(BaseFuncyView view) {
		super.addFuncyView(view);
		
		// These run after the base add, so the view already belongs to the panel when its styles
		// are changed.
		view.styleChanged(StyleEditorView.Style.BORDER, 0);
		view.styleChanged(StyleEditorView.Style.RADIUS, 0);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		if(changed) {
			float ratio = getWidth() / 512f;
			for (BaseFuncyView view: getFuncyViews()) {
				RelativeLayout.LayoutParams ll = (RelativeLayout.LayoutParams) view.getLayoutParams();
				RelativeLayout.LayoutParams design = getDesignParams(view);
				ll.width = (int) (design.width * ratio + 2);
				ll.height = (int) (design.height * ratio + 2);
				ll.leftMargin = (int) (design.leftMargin * ratio - 1);
				ll.topMargin = (int) (design.topMargin * ratio - 1);
				
				// The view rect is set to the scaled size at origin 0,0; with a 1024-pixel panel,
				// a design 100 by 50 view gets rect 0,0,202,102.
				view.setViewRect(new RectF(0, 0, ll.width, ll.height));
				view.setLayoutParams(ll);
			}
		}
	}
}
