/*
 * Hosts a style editing panel that builds its controls from a layout the caller supplies, then
 * turns them into style change notifications. Once setStyleEditorLayout has run, three tab labels
 * switch which of three option panels is visible. The color chooser and the seek bars each report
 * through fireStyleChanged with a Style key and an int value. Background and frame image lists
 * pass clicks to listeners the host attaches afterwards, so setStyleEditorLayout must come before
 * the two click-listener setters, which read the list fields it assigns.
 */
package com.sysatix.collage.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.sysatix.collage.R;
import com.sysatix.collage.funcy.Resources;
import com.sysatix.collage.util.StatisticsHelper;

public class StyleEditorView extends RelativeLayout {

    /**
     * Background of the tab label whose panel is showing; the other two labels get
     * UNSELECTED_COLOR.
     */
    private static final int SELECTED_COLOR = -15395563;
    // fully transparent white
    private static final int UNSELECTED_COLOR = 0x00FFFFFF;
    
    /**
     * Stays null when the layout was applied with hasRadius false, so any code that touches it
     * must check first.
     */
    private SeekBar radiusBar;
    private SeekBar widthBar;
    private SeekBar shadowBar;
    
    private ColorChooser backChooser;
    
    private ImageListView backgroundList;
    /**
     * Both frame lists share the one listener passed to setFrameImageClickListener.
     */
    private ImageListView frameListView;
    private ImageListView frameListView2;
    
    private LinearLayout layoutShape;
    private LinearLayout layoutBack;
    private LinearLayout layoutFrame;
    
    private BorderTextView textShape;
    private BorderTextView textBack;
    private BorderTextView textFrame;
    
    private OnStyleChangedListener onStyleChangedListener;
    
    public StyleEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public StyleEditorView(Context context) {
        super(context);
        init();
    }

    /**
     * Consuming every touch keeps gestures on empty parts of the panel from reaching views behind
     * it.
     */
    private void init() {
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
            
        });
    }
    
    /**
     * Each call removes the current children and inflates styleLayout again, so earlier controls
     * and their listeners are dropped. The layout must contain every id looked up below, with the
     * cast types, or a cast or null dereference fails. hasRadius decides whether the radius bar is
     * looked up and wired.
     */
    public void setStyleEditorLayout(final int styleLayout, boolean hasRadius) {
        removeAllViews();
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(styleLayout, this);
        
        // After removeAllViews the inflated content is child 0, and it must be a
        // BorderLinearLayout.
        BorderLinearLayout layout = (BorderLinearLayout) getChildAt(0);
        layout.getBorderDrawer().setBorders(false, false, true, false);
        
        textShape = (BorderTextView) findViewById(R.id.style_editor_shape);
        textShape.getBorderDrawer().setBorders(false, true, false, false);
        textBack = (BorderTextView) findViewById(R.id.style_editor_background);
        textBack.getBorderDrawer().setBorders(false, true, true, false);
        textFrame = (BorderTextView) findViewById(R.id.style_editor_frame);
        textFrame.getBorderDrawer().setBorders(false, true, true, false);
        
        layoutShape = (LinearLayout) findViewById(R.id.style_editor_shape_layout);
        layoutBack = (LinearLayout) findViewById(R.id.style_editor_back_layout);
        layoutFrame = (LinearLayout) findViewById(R.id.style_editor_frame_layout);
        // Each label gets its own ChooseListener, which pairs it with the panel it reveals.
        textShape.setOnClickListener(new ChooseListener(textShape, layoutShape));
        textBack.setOnClickListener(new ChooseListener(textBack, layoutBack));
        textFrame.setOnClickListener(new ChooseListener(textFrame, layoutFrame));
        
        backChooser = (ColorChooser) findViewById(R.id.backgroundColor);
        backChooser.setOnColorChangedListener(new ColorChooser.OnColorChangedListener() {
            @Override
            public void colorChanged(int color) {
                fireStyleChanged(Style.BACKGROUNDCOLOR, color);
            }
        });
        // The chooser starts at white. Its listener is already attached, so any change event this
        // produces goes through fireStyleChanged, which drops it while no style listener is set.
        backChooser.setColor(Color.WHITE);
        
        widthBar = (SeekBar) findViewById(R.id.style_editor_width);
        widthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Forwards the raw progress as the border value, whether the change came from the
                // user or from code.
                fireStyleChanged(Style.BORDER, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
            
        });
        
        shadowBar = (SeekBar) findViewById(R.id.style_editor_shadow);
        shadowBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                fireStyleChanged(Style.SHADOW, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
            
        });
        
        // Without a radius, the field is reset to null so that a bar from an earlier layout is not
        // kept.
        if(hasRadius) {
            radiusBar = (SeekBar) findViewById(R.id.style_editor_radius);
            radiusBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    fireStyleChanged(Style.RADIUS, progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
                
            });
        } else {
            radiusBar = null;
        }
        
        backgroundList = (ImageListView) findViewById(R.id.style_editor_back_list1);
        // Each list gets a preview array and an image array, which match the two resource ids its
        // click callback reports.
        backgroundList.setImageResources(Resources.BACKGROUND_P_IMAGES, Resources.BACKGROUND_IMAGES);
        frameListView = (ImageListView) findViewById(R.id.style_editor_frame_list1);
        frameListView.setImageResources(Resources.FRAME_PREVIEW1, Resources.FRAME_IMAGE1);
        frameListView2 = (ImageListView) findViewById(R.id.style_editor_frame_list2);
        frameListView2.setImageResources(Resources.FRAME_PREVIEW2, Resources.FRAME_IMAGE2);
        
        // The starting state matches a click on the shape label: shape is highlighted and the
        // background and frame panels are hidden. The shape panel keeps the visibility the layout
        // gave it.
        textShape.setBackgroundColor(SELECTED_COLOR);
        layoutBack.setVisibility(View.INVISIBLE);
        layoutFrame.setVisibility(View.INVISIBLE);
    }
    
    /**
     * Wraps the caller's listener so that picking a background image first resets the color
     * chooser to white, and only then passes the click on. Needs setStyleEditorLayout to have run,
     * or backgroundList is null.
     */
    public void setBackgroundImageClickListener(final ImageListView.OnImageClickListener clickListener) {
        backgroundList.setOnImageClickListener(new ImageListView.OnImageClickListener() {

            @Override
            public void imageClicked(int previewResourceId, int imageResourceId) {
                backChooser.setColor(Color.WHITE);
                clickListener.imageClicked(previewResourceId, imageResourceId);
            }
            
        });
    }
    
    public void setFrameImageClickListener(ImageListView.OnImageClickListener clickListener){
        frameListView.setOnImageClickListener(clickListener);
        frameListView2.setOnImageClickListener(clickListener);
    }
    
    public OnStyleChangedListener getOnStyleChangedListener() {
        return onStyleChangedListener;
    }

    public void setOnStyleChangedListener(OnStyleChangedListener onStyleChangedListener) {
        this.onStyleChangedListener = onStyleChangedListener;
    }
    
    /**
     * The listener is called before the statistics event, so an exception thrown by the listener
     * skips the event.
     */
    public void fireStyleChanged(Style property, int value) {
        if(onStyleChangedListener != null) {
            onStyleChangedListener.styleChanged(property, value);
            StatisticsHelper.onEvent_StyleChanged(getContext(), property, value);
        }
    }
    
    public enum Style {
        RADIUS, BORDER, SHADOW, BACKGROUNDIMAGE, BACKGROUNDCOLOR, FRAME
    }
    
    /**
     * Tab switching: a click clears all three highlights and highlights its own label. It then
     * hides all three panels and shows its own, so exactly one panel is visible after any click.
     */
    private class ChooseListener implements OnClickListener {

        private BorderTextView textView;
        private LinearLayout layout;
        
        public ChooseListener(BorderTextView textView, LinearLayout layout) {
            this.textView = textView;
            this.layout = layout;
        }
        
        @Override
        public void onClick(View v) {
            textShape.setBackgroundColor(UNSELECTED_COLOR);
            textBack.setBackgroundColor(UNSELECTED_COLOR);
            textFrame.setBackgroundColor(UNSELECTED_COLOR);
            
            textView.setBackgroundColor(SELECTED_COLOR);
            
            layoutShape.setVisibility(View.INVISIBLE);
            layoutBack.setVisibility(View.INVISIBLE);
            layoutFrame.setVisibility(View.INVISIBLE);
            
            layout.setVisibility(View.VISIBLE);
        }
    }
    
    public interface OnStyleChangedListener {
        void styleChanged(Style property, int value);
    }
}
