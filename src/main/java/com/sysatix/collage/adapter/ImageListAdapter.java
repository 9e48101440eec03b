/*
 * Feeds a horizontal image picker. For each position it decodes a preview resource, scales it to a
 * square of the list's width and wraps it, with side margins equal to the list's offset, in a
 * fresh container. Item and id lookups return the parallel image resource id rather than the
 * preview, so imagesIds must be at least as long as previewIds, which sets the count.
 */
package com.sysatix.collage.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sysatix.collage.view.ImageListView;

public class ImageListAdapter extends BaseAdapter {

	private int[] previewIds;
	private int[] imagesIds;

	private ImageListView imageList;

	public ImageListAdapter(ImageListView imageList, int[] previewIds, int[] imagesIds) {
		this.previewIds = previewIds;
		this.imagesIds = imagesIds;
		this.imageList = imageList;
	}

	@Override
	public View getView(int position, View convertedView, ViewGroup parent) {
		// Each call decodes and scales anew and ignores the recycled view, so nothing is cached
		// between calls.
		Bitmap bitmap = BitmapFactory.decodeResource(imageList.getResources(), previewIds[position]);
		// Width and height both come from imageList.width, so each preview is forced to a square.
		Bitmap buttonImg = Bitmap.createScaledBitmap(bitmap, imageList.width, imageList.width, true);
		// createScaledBitmap may hand back the source itself when no scaling is needed
		if (buttonImg != bitmap) {
			bitmap.recycle();
		}

		ImageView imageView = new ImageView(imageList.getContext());
		imageView.setImageBitmap(buttonImg);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		RelativeLayout container = new RelativeLayout(imageList.getContext());
		container.setLayoutParams(layoutParams);
		RelativeLayout.LayoutParams containerLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		containerLp.setMargins(imageList.offset, 0, imageList.offset, 0);
		container.addView(imageView, containerLp);
		return container;
	}

	@Override
	public long getItemId(int position) {
		// The id is the full image resource at this position, not the preview shown.
		return imagesIds[position];
	}

	@Override
	public Object getItem(int position) {
		return imagesIds[position];
	}

	@Override
	public int getCount() {
		return previewIds.length;
	}

	public int[] getImagesIds() {
		return imagesIds;
	}

	public int[] getPreviewIds() {
		return previewIds;
	}

}
