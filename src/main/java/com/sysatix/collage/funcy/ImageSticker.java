/*
 * Sticker view that shows a bitmap decoded from a resource id, sized so the bitmap spans one third
 * of the display width and padded by controlSize on every side. The resource id is the only
 * sticker data it adds to saved instance state.
 */
package com.sysatix.collage.funcy;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.widget.RelativeLayout;

public class ImageSticker extends BaseSticker {

	private int stickerId;
	private Bitmap sticker;
	
	public ImageSticker(Context context, int stickerId, Point offset) {
		super(context);
		
		Activity activity = ((Activity) context);
		int width = activity.getWindow().getWindowManager().getDefaultDisplay().getWidth();
		
		this.stickerId = stickerId;
		this.sticker = BitmapFactory.decodeResource(getResources(), stickerId);
		
		// E.g. a 1080-pixel display and a 200-pixel-wide bitmap give ratio 1.8, so the bitmap is
		// drawn 360 wide inside a box that is 2*controlSize larger in each direction.
		float ratio = width / (this.sticker.getWidth() * 3f);
		float w = this.sticker.getWidth() * ratio + controlSize * 2;
		float h = this.sticker.getHeight() * ratio + controlSize * 2;
		
		RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams((int) w, (int) h);
		// Margins start at the offset less twice controlSize and are capped so the box's right and
		// bottom edges stay within the display width; both caps use the width.
		ll.leftMargin = Math.min(offset.x - (controlSize << 1), width - ll.width);
		ll.topMargin = Math.min(offset.y - (controlSize << 1), width - ll.height);
		
		setLayoutParams(ll);
	}

	@Override
	protected void drawSticker(final Canvas canvas) {
		float width = getWidth();
		float height = getHeight();
		
		RectF viewRect = new RectF(controlSize, controlSize, width - controlSize, height - controlSize);
		canvas.drawBitmap(sticker, null, viewRect, paint);
	}
	
	public int getStickerId() {
		return stickerId;
	}

	public void setStickerId(int stickerId) {
		this.stickerId = stickerId;
	}
	
	@Override
	public void saveInstanceState(Bundle outState, String keyPrefix) {
		super.saveInstanceState(outState, keyPrefix);
		
		outState.putInt(keyPrefix + ".sticker", getStickerId());
	}
}
