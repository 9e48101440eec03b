/*
 * Lets the user pick a colour from a fixed table of ARGB ints using two linked seek bars, whose
 * progress is an index into the table. Whichever bar moves copies its progress to the other,
 * redraws the main bar's thumb as a swatch of the chosen colour and notifies the registered
 * listener. The guard in each handler stops this copy from bouncing back, because setting the
 * other bar re-enters that bar's handler with equal progress. setColor moves both bars to a
 * colour's table position, and colours not in the table leave them unchanged.
 */
package com.sysatix.collage.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.sysatix.collage.R;

@SuppressLint("NewApi")
public class ColorChooser extends RelativeLayout {

	/**
	 * ARGB colours stored as signed ints. Bar progress indexes this table, and setColor matches
	 * colours against it exactly.
	 */
	private static final int[] colors = new int[] {
		-1, -2500135, -5723992, -11250604, -14277082, -16777216, -6094848, -65536,
		-43776, -29696, -23808, -25009, -12439, -256, -107, -3342545,
		-7667968, -16727803, -16017354, -16752098, -16758223, -10431616, -9708289, -16661505,
		-16741633, -16750849, -16761157, -16766287, -12255007, -12451712, -10747726, -6408449,
		-4325145, -3538782, -49447, -53388, -37999, -29256, -8820409, -9948416,
		-12574976,
    };
	private SeekBar seekBarStyleColor;
	/**
	 * Only seekBarStyleColor ever gets a colour thumb. This bar is kept at the same progress as
	 * it.
	 */
	private SeekBar seekBarStyleColorTmp;
	private OnColorChangedListener onColorChangedListener;

	public ColorChooser(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public ColorChooser(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		((LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_color_chooser, this);
		
		seekBarStyleColor = (SeekBar) findViewById(R.id.seekBarStyleColor);
		seekBarStyleColorTmp = (SeekBar) findViewById(R.id.seekBarStyleColorTmp);
		
		// Progress is reset before the listeners are attached, so no colour change fires during
		// construction.
		seekBarStyleColor.setProgress(0);
		seekBarStyleColorTmp.setProgress(0);
		
		// A max of length - 1 keeps progress a valid index. With the 41 entries here, progress
		// runs from 0 to 40.
		seekBarStyleColor.setMax(colors.length - 1);
		seekBarStyleColor.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Setting the other bar calls that bar's handler, which finds equal progress and
				// returns, so the loop stops after one round.
				if (seekBarStyleColorTmp.getProgress() != progress) {
					seekBarStyleColorTmp.setProgress(progress);
					Drawable thumb = getHintColorDrawable(getResources(), progress, seekBarStyleColor);
					seekBarStyleColor.setThumb(thumb);
					fireColorChanged(colors[progress]);
				}
			}
		});
		
		seekBarStyleColorTmp.setMax(colors.length - 1);
		seekBarStyleColorTmp.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (seekBarStyleColor.getProgress() != progress) {
					seekBarStyleColor.setProgress(progress);
					// The thumb is painted on the main bar even when this bar is the one that
					// moved.
					Drawable thumb = getHintColorDrawable(getResources(), progress, seekBarStyleColor);
					seekBarStyleColor.setThumb(thumb);
				    seekBarStyleColor.invalidate();
					// Like the first bar, this one fires only when the other bar still differed, so
					// each change is told once.
					fireColorChanged(colors[progress]);
				}
			}
		});
	}
    
    public int getColor() {
    	// Reads the main bar, which both handlers keep in step with the other one.
    	return colors[seekBarStyleColor.getProgress()];
    }
    
    public void setColor(int color) {
		for (int i = 0; i < colors.length; i++) {
			if (color == colors[i]) {
				// If this changes the main bar's progress, its listener runs and notifies
				// onColorChangedListener.
				seekBarStyleColor.setProgress(i);
				seekBarStyleColorTmp.setProgress(i);
				Drawable thumb = getHintColorDrawable(getResources(), i, seekBarStyleColor);
				seekBarStyleColor.setThumb(thumb);
			    seekBarStyleColor.invalidate();
			}
		}
    }
    
    public void setOnColorChangedListener(OnColorChangedListener onColorChangedListener) {
    	this.onColorChangedListener = onColorChangedListener;
    }
    
    private void fireColorChanged(int color) {
    	if (onColorChangedListener != null) {
    		onColorChangedListener.colorChanged(color);
    	}
    }
    
    /**
     * Shared by every getHintColorDrawable call; its colour is set again before each fill.
     */
    private Paint paint = new Paint();
    
    /**
     * colorIndex is an index into the colour table. If it is out of range, only the frame bitmap
     * is drawn, with no fill.
     */
    public Drawable getHintColorDrawable(Resources resources, int colorIndex, SeekBar seekBarStyleColor) {
		BitmapFactory.Options options = new BitmapFactory.Options();
        // inMutable is only set from Honeycomb on. The result is drawn onto a fresh ARGB_8888
        // bitmap either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	options.inMutable = true;
        }
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.hint_fg, options);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap clone = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(clone);
        if (colorIndex < colors.length) {
	        paint.setColor(colors[colorIndex]);
	        paint.setStyle(Paint.Style.FILL);
	        // The fill box is measured in fractions of the frame bitmap. x runs from 1/9 to 8/9 of
	        // the width and y from 4/94 to 60/94 of the height. For a 90 by 94 frame, that gives
	        // 10 to 80 across and 4 to 60 down.
	        canvas.drawRect(new RectF(width / 9, height * 4 / 94, width * 8 / 9, height * 60 / 94), paint);
        }
        // The frame is drawn after the fill, so it sits on top of the colour swatch.
        canvas.drawBitmap(bitmap, null, new RectF(0, 0, width, height), null);
        // The decoded source is recycled because only the clone is kept in the drawable.
        bitmap.recycle();
        BitmapDrawable drawable = new BitmapDrawable(resources, clone);
        // Before layout the bar's width is 0, so bounds are left unset in that case.
        if (seekBarStyleColor.getWidth() > 0) {
        	drawable.setBounds(0, 0, seekBarStyleColor.getWidth(), seekBarStyleColor.getHeight());
        }
		return drawable;
	}
	
	public static interface OnColorChangedListener {
		public void colorChanged(int color);
	}
    
	
}
