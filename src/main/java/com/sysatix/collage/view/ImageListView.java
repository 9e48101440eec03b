/*
 * Horizontal list of image thumbnails that reports each tap as a pair of resource ids.
 * setImageResources builds an ImageListAdapter over parallel preview and full-image arrays. It
 * then installs a click handler that reads both ids at the tapped position and passes them to the
 * listener, if one is set.
 */
package com.sysatix.collage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.sysatix.collage.BaseActivity;
import com.sysatix.collage.adapter.ImageListAdapter;
import com.devsmart.android.ui.HorizontalListView;

public class ImageListView extends HorizontalListView {

	private OnImageClickListener onImageClickListener;

	private ImageListAdapter adapter;

	/**
	 * Pixel sizes converted from 50 and 5 dp for this view's display, computed once at
	 * construction.
	 */
	public final int width = BaseActivity.dip2px(getContext(), 50);
	public final int offset = BaseActivity.dip2px(getContext(), 5);
	
	public ImageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setImageResources(int[] previewIds, int[] imagesIds) {
		// Calling this again replaces both the adapter and the item click handler.
		adapter = new ImageListAdapter(this, previewIds, imagesIds);
		setAdapter(adapter);
		
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (onImageClickListener != null) {
					// One position indexes both arrays, so the preview and image arrays must line
					// up entry by entry.
					onImageClickListener.imageClicked(adapter.getPreviewIds()[position], adapter.getImagesIds()[position]);
				}
			}
		});
	}

	public OnImageClickListener getOnImageClickListener() {
		return onImageClickListener;
	}

	public void setOnImageClickListener(OnImageClickListener onImageClickListener) {
		this.onImageClickListener = onImageClickListener;
	}
	
	public static interface OnImageClickListener {
		public void imageClicked(int previewId, int resourceId);
	}
	
}
