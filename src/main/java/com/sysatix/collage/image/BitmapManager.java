/*
 * Loads images from content Uris into bitmaps kept under a pixel budget and prepares them for
 * display. open chains loadScaledBitmap, which picks a sample size from a bounds-only decode and
 * corrects rotation through processOrientation, with resize, which scales the result to cover the
 * target size. Rotation comes from the media store's orientation column and falls back to the EXIF
 * tag. highlightImage stands apart and adds a blurred black shadow behind a bitmap.
 */
package com.sysatix.collage.image;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.sysatix.collage.model.Configuration;

import java.io.IOException;
import java.io.InputStream;

public class BitmapManager {

	private Context context;
	public final int IMAGE_MAX_SIZE;

	public BitmapManager(Context context) {
		this.context = context;
		// Pixel budget for a decoded image: 0x100000 (1,048,576) pixels when bigPicture is set,
		// otherwise 0x040000 (262,144).
		IMAGE_MAX_SIZE = Configuration.getInstance(context).bigPicture ? 0x100000 : 0x040000;
	}

	public Bitmap open(Uri imageUri, int w, int h) {
		// load scaled image
		Bitmap src = loadScaledBitmap(imageUri);

		// resize the image to target size
		Bitmap dest = resize(w, h, src);
		// The scaled source is recycled here, so callers receive only the resized copy; at scale 1
		// createBitmap hands back the source itself, which is then kept.
		if (dest != src) {
			src.recycle();
		}
		
		return dest;
	}

	public Bitmap resize(int w, int h, Bitmap image) {
		int iw = image.getWidth();
		int ih = image.getHeight();
		// Taking the larger ratio makes the image cover the target: 400x300 into 200x200 gives
		// max(0.5, 0.667), so about 267x200, overflowing in width.
		float rate = Math.max((float) w / iw, (float) h / ih);
		Matrix matrix = new Matrix();
		matrix.postScale(rate, rate);
		return Bitmap.createBitmap(image, 0, 0, iw, ih, matrix, true);
	}

	public Bitmap loadScaledBitmap(Uri uri) {
		InputStream is = null;
		try {
			is = context.getContentResolver().openInputStream(uri);
			BitmapFactory.Options option = new BitmapFactory.Options();
			// This pass reads only the dimensions; it consumes the stream, which is why it is
			// closed and reopened for the real decode.
			option.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, option);
			is.close();

			int size = option.outWidth * option.outHeight;
			int n = 1;
			// n grows until pixels/n² fits the budget: 4000x3000 = 12,000,000 pixels with budget
			// 262,144 gives n = 7 (about 244,898), since n = 6 leaves about 333,333.
			while (size / Math.pow(n, 2) > IMAGE_MAX_SIZE) {
				n++;
			}

			is = context.getContentResolver().openInputStream(uri);
			// When the bounds pass fails BitmapFactory reports -1 for both sides, so size becomes
			// 1 and the plain decode below is used.
			if (size > 1) {
				option = new BitmapFactory.Options();
				option.inSampleSize = n; // width and height will be 1/n
				Bitmap b = BitmapFactory.decodeStream(is, null, option);
				return processOrientation(uri, b);
			}

			Bitmap src = BitmapFactory.decodeStream(is);
			return processOrientation(uri, src);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
            if (is != null) {
            	try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
            }
		}
	}
	
	private Bitmap processOrientation(Uri uri, Bitmap b) {
		if (b != null) {
			int angle = getOrientation(uri);
			// Only a positive angle rotates; -1 from the EXIF fallback and 0 return the bitmap
			// unchanged.
			if (angle > 0) {
				Matrix matrix = new Matrix();
				matrix.setRotate(angle);
				Bitmap rb = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
				// The unrotated source is recycled, so the caller owns only the rotated copy.
				b.recycle();
				return rb;
			}
		}
		return b;
	}
	
	private int getOrientation(Uri photoUri) {
		Cursor cursor = null;
		try {
			String[] projection = { MediaStore.Images.ImageColumns.ORIENTATION };
			cursor = context.getContentResolver().query(photoUri, projection, null, null, null);

			// Anything other than exactly one row falls back to EXIF.
			if (cursor.getCount() != 1) {
				return parseExifOrientation(photoUri);
			}

			cursor.moveToFirst();
			return cursor.getInt(0);
		} catch (Exception e) {
			// Any failure, including a null cursor, also falls back to EXIF.
			return parseExifOrientation(photoUri);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private int parseExifOrientation(Uri photoUri) {
		try {
			String s = photoUri.toString();
			// ExifInterface takes a filesystem path here, so the file scheme prefix is stripped.
			if (s.startsWith("file://")) {
				s = s.substring("file://".length());
			}
			ExifInterface exif = new ExifInterface(s);
			String orientString = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
			int orientation = Integer.parseInt(orientString);
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
				return 90;
			else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
				return 180;
			else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) return 270;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// -1 means no rotation: unrotated images, a missing or unparsable tag, or a read error.
		return -1;
	}

	public Bitmap highlightImage(Bitmap src, float blurWidth) {
		Bitmap b = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(b);
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		// blurred alpha mask drawn in black behind the source as a shadow
		Paint pAlpha = new Paint();
		pAlpha.setMaskFilter(new BlurMaskFilter(blurWidth, BlurMaskFilter.Blur.NORMAL));
		int[] param = new int[2];
		// param receives the offset of the blurred mask relative to src, usually negative because
		// the blur spreads past the edges, so drawing at it keeps the shadow aligned.
		Bitmap alpha = src.extractAlpha(pAlpha, param);
		Paint pBg = new Paint();
		pBg.setColor(Color.BLACK);
		canvas.drawBitmap(alpha, param[0], param[1], pBg);
		alpha.recycle();
		// The source is drawn last so it sits on top of its shadow.
		canvas.drawBitmap(src, 0, 0, null);
		return b;
	}
}
