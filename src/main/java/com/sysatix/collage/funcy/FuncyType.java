/*
 * Defines the three editing modes, and each mode supplies its style-editor layout, the way a panel
 * is built from a chosen layout resource, its name string, its layout list and a chooser pager
 * adapter. STYLE reuses COLLAGE for editor setup and panel creation but keeps its own resources.
 * SHAPE builds a panel in code for its first simple shapes and falls back to COLLAGE inflation for
 * the rest.
 */
package com.sysatix.collage.funcy;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.widget.RelativeLayout;

import com.sysatix.collage.R;
import com.sysatix.collage.adapter.ChooserGridPagerAdapter;
import com.sysatix.collage.util.StatisticsHelper;
import com.sysatix.collage.view.StyleEditorView;

public enum FuncyType {
	STYLE {
		@Override
		public void setupStyleEditor(StyleEditorView editor) {
			// Delegating keeps STYLE's editor identical to COLLAGE's, so any change to COLLAGE's
			// setup also changes STYLE.
			COLLAGE.setupStyleEditor(editor);
		}

		@Override
		public BaseFuncyPanel createFuncyPanel(Activity context, int layoutResource, int width, int height) {
			return COLLAGE.createFuncyPanel(context, layoutResource, width, height);
		}
		
		@Override
		public int getNameResource() {
			return R.string.main_action_style;
		}
		
		@Override
		public int[] getLayoutResources() {
			return Resources.STYLES_LAYOUTS;
		}
		
		@Override
		public PagerAdapter createPagerAdapter(Activity context) {
			ChooserGridPagerAdapter adapter = new ChooserGridPagerAdapter(Resources.STYLES, Resources.STYLES_LAYOUTS, context);
			// The adapter receives this constant along with the preview and layout arrays, so the
			// same adapter class serves every mode.
			adapter.setTarget(this);
			return adapter;
		}
	},
	COLLAGE {
		@Override
		public void setupStyleEditor(StyleEditorView editor) {
			editor.setStyleEditorLayout(R.layout.view_style_editor, true);
		}

		@Override
		public BaseFuncyPanel createFuncyPanel(Activity context, int layoutResource, int width, int height) {
			// Width and height are ignored here. The layout's root must be a BaseFuncyPanel or the
			// cast throws, and a null parent means the root's own layout attributes are not
			// applied.
			return (BaseFuncyPanel) context.getLayoutInflater().inflate(layoutResource, null);
		}
		
		@Override
		public int getNameResource() {
			return R.string.main_action_collage;
		}
		
		@Override
		public int[] getLayoutResources() {
			return Resources.LAYOUT_COLLAGE;
		}
		
		@Override
		public PagerAdapter createPagerAdapter(Activity context) {
			ChooserGridPagerAdapter adapter = new ChooserGridPagerAdapter(Resources.COLLAGES, Resources.LAYOUT_COLLAGE, context);
			adapter.setTarget(this);
			return adapter;
		}
	},
	SHAPE {
		@Override
		public void setupStyleEditor(StyleEditorView editor) {
			editor.setStyleEditorLayout(R.layout.view_style_editor_noraduis, false);
		}

		@Override
		public BaseFuncyPanel createFuncyPanel(Activity context, int layoutResource, int width, int height) {
			BaseFuncyPanel panel;
			// Layouts whose position in SHAPES_LAYOUTS is below SIMPLE_SHAPE_COUNT are treated as
			// a plain drawable: the panel holds one BackgroundFuncyView, sized width by height,
			// that shows the resource as its background.
			if (StatisticsHelper.indexOfArray(Resources.SHAPES_LAYOUTS, layoutResource) < Resources.SIMPLE_SHAPE_COUNT) {
				panel = new BaseFuncyPanel(context);
				BackgroundFuncyView imageView = new BackgroundFuncyView(context);
				imageView.setId(Integer.MAX_VALUE);
				imageView.setBackgroundResource(layoutResource);
				RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(width, height);
				panel.addView(imageView, ll);
			} else {
				panel =  COLLAGE.createFuncyPanel(context, layoutResource, width, height);
			}
			return panel;
		}
		
		@Override
		public int getNameResource() {
			return R.string.main_action_shape;
		}
		
		@Override
		public int[] getLayoutResources() {
			return Resources.SHAPES_LAYOUTS;
		}
		
		@Override
		public PagerAdapter createPagerAdapter(Activity context) {
			ChooserGridPagerAdapter adapter = new ChooserGridPagerAdapter(Resources.SHAPES, Resources.SHAPES_LAYOUTS, context);
			adapter.setTarget(this);
			return adapter;
		}
	};
	
	public abstract void setupStyleEditor(StyleEditorView editor);
	
	public abstract BaseFuncyPanel createFuncyPanel(Activity context, int layoutResource, int width, int height);

	public abstract int[] getLayoutResources();

	public abstract int getNameResource();

	public abstract PagerAdapter createPagerAdapter(Activity context);
}
