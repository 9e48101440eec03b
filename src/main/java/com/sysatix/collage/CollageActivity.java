/*
 * Hosts one collage editor. onCreate reads the template type and layout from the launching intent,
 * builds a square panel as wide as the screen, and wires the style, sticker and text editors and
 * the save and share buttons to it. Tapping a cell leads to showFuncyViewMenu, which starts a
 * picker or an editor for a result, and onActivityResult then gives the returned Uri to the cell
 * kept in requestView. showEditor keeps only one editor visible at a time and tracks it in
 * activeEditor. Text stickers call back through the OnActiveStateChangedListener methods, and the
 * panel's state goes through the activity's Bundle.
 */
package com.sysatix.collage;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.sysatix.collage.funcy.BaseFuncyPanel;
import com.sysatix.collage.funcy.BaseFuncyView;
import com.sysatix.collage.funcy.FuncyType;
import com.sysatix.collage.funcy.ImageSticker;
import com.sysatix.collage.funcy.TextSticker;
import com.sysatix.collage.util.StatisticsHelper;
import com.sysatix.collage.view.ImageListView;
import com.sysatix.collage.view.SaveDialog;
import com.sysatix.collage.view.StickerEditor;
import com.sysatix.collage.view.StyleEditorView;
import com.sysatix.collage.view.TextEditorView;

/**
 * The collage editor: shows the chosen template, fills its cells with photos, and opens the
 * style, sticker and text editors.
 */
public class CollageActivity extends BaseActivity implements TextSticker.OnActiveStateChangedListener {

	/**
	 * Request code for the photo picker; onActivityResult reports any code other than REQUEST_EDIT
	 * as an opened image.
	 */
	private static final int REQUEST_CHOOSE = 1;

	/**
	 * Request code for the outside photo editor; results with this code are reported as edits.
	 */
	private static final int REQUEST_EDIT = 2;

	private BaseFuncyPanel funcyPanel;

	private FuncyType funcyType;

	/**
	 * Layout extra from the intent, which defaults to 0 when it is absent; it is kept for the
	 * statistics events.
	 */
	private int layout;

	private StyleEditorView styleEditor;

	private StickerEditor stickerEditor;

	private TextEditorView textEditor;

	/**
	 * The editor that is shown now, or null when none is; showEditor sets it together with the
	 * views' visibility.
	 */
	private View activeEditor;

	/** The cell that the photo request was made for. */
	private BaseFuncyView requestView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collage);

		// FUNCY_TYPE must be present and match an enum name, because valueOf throws on null or on
		// an unknown name.
		layout = getIntent().getIntExtra("FUNCY_LAYOUT", 0);
		funcyType = FuncyType.valueOf(getIntent().getStringExtra("FUNCY_TYPE"));
		// The panel is made width by width, so it is square and fills the display's width.
		int width = getWindowManager().getDefaultDisplay().getWidth();
		funcyPanel = funcyType.createFuncyPanel(this, layout, width, width);
		((FrameLayout) findViewById(R.id.collage_panel)).addView(funcyPanel, new FrameLayout.LayoutParams(width, width));
		StatisticsHelper.onEvent_Collage(this, funcyType, layout);

		styleEditor = (StyleEditorView) findViewById(R.id.collage_style_editor);
		funcyType.setupStyleEditor(styleEditor);
		// The panel itself listens, so each change in the style editor reaches the panel directly.
		styleEditor.setOnStyleChangedListener(funcyPanel);
		styleEditor.setBackgroundImageClickListener(new ImageListView.OnImageClickListener() {
			@Override
			public void imageClicked(int previewId, int resourceId) {
				// Image picks are sent back through fireStyleChanged, with the resource id as the
				// value, so they reach the same listener as the editor's own controls.
				styleEditor.fireStyleChanged(StyleEditorView.Style.BACKGROUNDIMAGE, resourceId);
			}
		});
		styleEditor.setFrameImageClickListener(new ImageListView.OnImageClickListener() {
			@Override
			public void imageClicked(int previewId, int resourceId) {
				styleEditor.fireStyleChanged(StyleEditorView.Style.FRAME, resourceId);
			}
		});

		stickerEditor = (StickerEditor) findViewById(R.id.collage_sticker_editor);
		stickerEditor.setOnImageClickListener(new ImageListView.OnImageClickListener() {
			@Override
			public void imageClicked(int previewId, int resourceId) {
				// getStickerOffset gives the spot for the new sticker, and the panel moves that
				// spot on after each add; EditorRulesTest traces the sequence.
				funcyPanel.addSticker(new ImageSticker(CollageActivity.this, resourceId, funcyPanel.getStickerOffset()));
				StatisticsHelper.onEvent_AddImageSticker(CollageActivity.this, resourceId);
			}
		});

		textEditor = (TextEditorView) findViewById(R.id.collage_text_editor);

		findViewById(R.id.collage_style).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showEditor(styleEditor);
			}
		});
		findViewById(R.id.collage_stickers).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showEditor(stickerEditor);
			}
		});
		findViewById(R.id.collage_text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = getString(R.string.text_sticker_default);
				// The activity is set as the sticker's listener, so the sticker can call back
				// showActiveEditor and activeStateChanged.
				TextSticker sticker = new TextSticker(CollageActivity.this, text, funcyPanel.getStickerOffset());
				sticker.setOnActiveStateChangedListener(CollageActivity.this);
				funcyPanel.addSticker(sticker);
				StatisticsHelper.onEvent_CreateTextSticker(CollageActivity.this, text);
			}
		});
		findViewById(R.id.collage_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new SaveDialog(CollageActivity.this, false).save();
				StatisticsHelper.onEvent_SaveFile(CollageActivity.this);
			}
		});
		findViewById(R.id.collage_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new SaveDialog(CollageActivity.this, true).save();
				StatisticsHelper.onEvent_ShareFile(CollageActivity.this);
			}
		});
	}

	public BaseFuncyPanel getFuncyPanel() {
		return funcyPanel;
	}

	public View getActiveEditor() {
		return activeEditor;
	}

	/**
	 * Shows this editor and hides the others; null hides them all.
	 */
	public void showEditor(View editor) {
		// An editor that is not one of these three, or null, hides all of them, and activeEditor
		// still takes the value passed in.
		for (View view : new View[] { styleEditor, stickerEditor, textEditor }) {
			view.setVisibility(view == editor ? View.VISIBLE : View.GONE);
		}
		activeEditor = editor;
	}

	/**
	 * Opens a small menu at the tapped point of the cell: choose a photo, or edit the one it holds.
	 */
	public void showFuncyViewMenu(final BaseFuncyView view, int x, int y) {
		LinearLayout menu = new LinearLayout(this);
		menu.setOrientation(LinearLayout.VERTICAL);
		final PopupWindow popup = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		addMenuItem(menu, popup, R.string.menu_choose_photo, view, new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_CHOOSE);
		// Edit is offered only once the cell holds a source, and the edit intent carries that Uri
		// as its data.
		if (view.getSource() != null) {
			Intent edit = new Intent(Intent.ACTION_EDIT).setDataAndType(view.getSource(), "image/*");
			addMenuItem(menu, popup, R.string.menu_edit_photo, view, edit, REQUEST_EDIT);
		}
		int[] location = new int[2];
		view.getLocationInWindow(location);
		// x and y are relative to the cell, so they are offset by the cell's position in the
		// window; e.g. a cell at (0, 100) tapped at (80, 60) opens the menu at (80, 160).
		popup.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + x, location[1] + y);
	}

	private void addMenuItem(LinearLayout menu, final PopupWindow popup, int text, final BaseFuncyView view, final Intent intent, final int requestCode) {
		Button item = new Button(this);
		item.setText(text);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
				// The cell is kept in a field because the result comes later, in onActivityResult,
				// which has no other way to tell which cell asked.
				requestView = view;
				startActivityForResult(intent, requestCode);
			}
		});
		menu.addView(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancel, a reply without data or no requesting cell leaves the cell's photo as it was.
		// requestView is not cleared here, so it still holds the last cell.
		if (resultCode != RESULT_OK || data == null || data.getData() == null || requestView == null) {
			return;
		}
		Uri uri = data.getData();
		// An edit result also replaces the source, so the cell then shows the editor's output
		// instead of the photo that was sent.
		requestView.setSource(uri);
		if (requestCode == REQUEST_EDIT) {
			StatisticsHelper.onEvent_EditImage(this, uri, funcyType, layout, requestView.getId());
		} else {
			StatisticsHelper.onEvent_OpenImage(this, uri, funcyType, layout, requestView.getId());
		}
	}

	@Override
	public void showActiveEditor(TextSticker textSticker) {
		// The listener is detached while the fields are filled from the sticker and attached again
		// afterwards, so any change events that filling them raises have no sticker to write into.
		textEditor.setTextPropertyChangedListener(null);
		textEditor.getEditText().setText(textSticker.getText());
		textEditor.setColor(textSticker.getTextColor());
		textEditor.setShadow((int) textSticker.getShadowSize());
		textEditor.setTextPropertyChangedListener(textSticker);
		showEditor(textEditor);
	}

	@Override
	public void activeStateChanged(TextSticker textSticker, boolean active) {
		// Closes the text editor only when it is showing and bound to this very sticker; when some
		// other sticker becomes inactive, the editor stays open.
		if (!active && activeEditor == textEditor && textEditor.getTextPropertyChangedListener() == textSticker) {
			showEditor(null);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the panel's state is written. On restore, onCreate first rebuilds an empty panel
		// from the same intent, and then onRestoreInstanceState fills it.
		funcyPanel.saveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Cells join the panel when they are attached to the window, which comes later: they join
		// here first, so that the styles replayed on restore reach them.
		for (int i = 0; i < funcyPanel.getChildCount(); i++) {
			// Only BaseFuncyView children join the panel; other children, such as the sticker
			// layer, are skipped.
			if (funcyPanel.getChildAt(i) instanceof BaseFuncyView) {
				funcyPanel.addFuncyView((BaseFuncyView) funcyPanel.getChildAt(i));
			}
		}
		funcyPanel.restoreInstanceState(savedInstanceState);
	}

	/**
	 * Hands a saved file to the media scanner, so that it shows in the gallery.
	 */
	public void scanFile(String path) {
		// The MIME type is fixed to JPEG, and no completion callback is passed.
		MediaScannerConnection.scanFile(this, new String[] { path }, new String[] { "image/jpeg" }, null);
	}
}
