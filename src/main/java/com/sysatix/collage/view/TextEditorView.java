/*
 * Builds a text editing panel at construction from a fixed layout and reports edits to the text,
 * its color and its shadow through one listener. Each report is a TextProperty and value pair.
 * Text arrives as a String, while color and shadow arrive as Integer boxed into Object, so the
 * listener must cast according to the property. Every report is followed by a statistics event,
 * and nothing is reported or logged while no listener is set.
 */
package com.sysatix.collage.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.sysatix.collage.R;
import com.sysatix.collage.util.StatisticsHelper;

public class TextEditorView extends RelativeLayout {

    private EditText editText;
    private ColorChooser colorChooser;
    private SeekBar shadow;
    
    private OnTextPropertyChangedListener changedListener;
    
    public TextEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public TextEditorView(Context context) {
        super(context);
        init();
    }

    /**
     * Touches are consumed so they do not fall through to views beneath the panel. Inflation
     * happens here, so every getter works right after construction.
     */
    private void init() {
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
            
        });
        
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_text_editor, this);
        editText = (EditText) findViewById(R.id.text_editor_text);
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires after each edit with the whole current text, not just the changed range.
                fireTextPropertyChanged(TextProperty.TEXT, s.toString());
            }
            
        });
        colorChooser = (ColorChooser) findViewById(R.id.textColor);
        colorChooser.setOnColorChangedListener(new ColorChooser.OnColorChangedListener() {
            @Override
            public void colorChanged(int color) {
                // Reads the color back from the chooser instead of using the callback argument.
                fireTextPropertyChanged(TextProperty.COLOR, colorChooser.getColor());
            }
        });
        // Runs inside the constructor, before any listener can be registered, so a change event
        // from this initial white is never delivered.
        colorChooser.setColor(Color.WHITE);
        shadow = (SeekBar) findViewById(R.id.text_editor_shadow_seekbar);
        shadow.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                fireTextPropertyChanged(TextProperty.SHADOW, progress);
            }
        });
        
        initBorder();
    }
    
    public EditText getEditText() {
        return editText;
    }
    
    public int getColor() {
        return colorChooser.getColor();
    }
    
    public void setColor(int color) {
        colorChooser.setColor(color);
    }
    
    public int getShadow() {
        return shadow.getProgress();
    }
    
    /**
     * Setting the progress from code also fires SHADOW through the seek bar listener when the
     * value actually changes.
     */
    public void setShadow(int shadow) {
        this.shadow.setProgress(shadow);
    }

    public OnTextPropertyChangedListener getTextPropertyChangedListener() {
        return changedListener;
    }

    public void setTextPropertyChangedListener(OnTextPropertyChangedListener changedListener) {
        this.changedListener = changedListener;
    }
    
    /**
     * Value is Object so one method can carry both String text and int color or shadow.
     */
    private void fireTextPropertyChanged(TextProperty property, Object value) {
        if(changedListener != null) {
            changedListener.textPropertyChanged(property, value);
            StatisticsHelper.onEvent_TextPropertyChanged(getContext(), property, value);
        }
    }
    
    /**
     * Expects the inflated root to be a LinearLayout whose first three children are
     * BorderLinearLayouts. Each of them gets the same flags, with only the third argument true, as
     * the StyleEditorView root.
     */
    private void initBorder() {
        LinearLayout layout = (LinearLayout) getChildAt(0);
        ((BorderLinearLayout) layout.getChildAt(0)).getBorderDrawer().setBorders(false, false, true, false);
        ((BorderLinearLayout) layout.getChildAt(1)).getBorderDrawer().setBorders(false, false, true, false);
        ((BorderLinearLayout) layout.getChildAt(2)).getBorderDrawer().setBorders(false, false, true, false);
    }
    
    public enum TextProperty {
        TEXT, COLOR, SHADOW
    }
    
    public interface OnTextPropertyChangedListener {
        void textPropertyChanged(TextProperty property, Object value);
    }
}
