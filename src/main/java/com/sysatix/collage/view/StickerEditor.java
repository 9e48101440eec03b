/*
 * Sticker picker panel, inflated from a layout that holds two ImageListView rows. Each row is
 * filled from its own pair of preview and image arrays. A single listener passed to
 * setOnImageClickListener receives taps from both rows. init also sets the borders of the layout's
 * first child.
 */
package com.sysatix.collage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.sysatix.collage.R;
import com.sysatix.collage.funcy.Resources;

public class StickerEditor extends RelativeLayout {
	
	private ImageListView stickList1;
	private ImageListView stickList2;

	public StickerEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public StickerEditor(Context context) {
		super(context);
		init();
	}
	
	protected void init() {
		((LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_sticker_editor, this);
		
		stickList1 = (ImageListView) findViewById(R.id.sticker_editor_list1);
		stickList1.setImageResources(Resources.STICKER_PREVIEW1, Resources.STICKER_IMAGES1);
		stickList2 = (ImageListView) findViewById(R.id.sticker_editor_list2);
		stickList2.setImageResources(Resources.STICKER_PREVIEW2, Resources.STICKER_IMAGES2);
		// Throws ClassCastException if the inflated layout's first child is not a
		// BorderLinearLayout.
		BorderLinearLayout borderLinearLayout = (BorderLinearLayout) getChildAt(0);
		borderLinearLayout.getBorderDrawer().setBorders(false, false, true, false);
	}

	public void setOnImageClickListener(ImageListView.OnImageClickListener onImageClickListener) {
		// Both rows share one listener, so it cannot tell which row was tapped except by the ids
		// it receives.
		stickList1.setOnImageClickListener(onImageClickListener);
		stickList2.setOnImageClickListener(onImageClickListener);
	}
	
}
