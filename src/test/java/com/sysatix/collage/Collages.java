/*
 * Test helpers that drive the collage screens under Robolectric. They open a CollageActivity from
 * the same extras the app uses, build touch events, click items in the last popup, answer pending
 * requests for a result, write two-colour JPEGs and render views to bitmaps. Most helpers run the
 * main looper after acting, so queued layout and callbacks finish before the caller checks
 * anything. fill chains tap, menu and answer to put a photo into a cell as a user would.
 */
package com.sysatix.collage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sysatix.collage.funcy.BaseFuncyPanel;
import com.sysatix.collage.funcy.BaseFuncyView;
import com.sysatix.collage.funcy.FuncyType;
import com.sysatix.collage.model.Configuration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

/**
 * Test helpers: open a template as the chooser does, touch views, pick photos, draw views.
 */
final class Collages {

	private Collages() {
	}

	/** Forgets the loaded settings, so that the next read comes from the stored file. */
	static void freshConfiguration() throws ReflectiveOperationException {
		// The field is static, so set takes null as its target and clears the shared instance.
		Field instance = Configuration.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	static Intent intent(FuncyType type, int layout) {
		// Uses the extra keys that CollageActivity.onCreate reads, and passes the type by its enum
		// name so that valueOf finds it.
		return new Intent().putExtra("FUNCY_LAYOUT", layout).putExtra("FUNCY_TYPE", type.name());
	}

	static ActivityController<CollageActivity> open(FuncyType type, int layout) {
		// setup takes the activity through create, start, resume and visible before the looper
		// runs.
		ActivityController<CollageActivity> controller = Robolectric.buildActivity(CollageActivity.class, intent(type, layout)).setup();
		idle();
		// drawn once, as the screen shows it
		draw(controller.get().getWindow().getDecorView());
		return controller;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void touch(View view, int action, float... xy) {
		// Coordinates come as x, y pairs, one pair per pointer, and an odd trailing value is
		// ignored; pointer ids run 0, 1 and so on in order.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, with meta and button state 0, precision 1 on both
		// axes, and device, edge flags, source and flags all 0. The event comes from a pool, so it
		// is recycled after dispatch.
		MotionEvent event = MotionEvent.obtain(now, now, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
		idle();
	}

	static void tap(View view, float x, float y) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
	}

	static void drag(View view, float x, float y, float toX, float toY) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		// The move passes through the midpoint; e.g. (80, 160) to (130, 160) goes by (105, 160).
		touch(view, MotionEvent.ACTION_MOVE, (x + toX) / 2, (y + toY) / 2);
		touch(view, MotionEvent.ACTION_MOVE, toX, toY);
		touch(view, MotionEvent.ACTION_UP, toX, toY);
	}

	/** Writes a JPEG whose left half is one colour and right half another. */
	static Uri jpeg(File dir, String name, int w, int h, int left, int right) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Fills the whole bitmap with the right colour, then clips to the left half and paints
		// that; e.g. a width of 400 gives a left half from x 0 to 199.
		canvas.drawColor(right);
		canvas.clipRect(0, 0, w / 2, h);
		canvas.drawColor(left);
		File file = new File(dir, name);
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// JPEG at quality 95 is lossy, so tests compare colours with near instead of exactly.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		return Uri.fromFile(file);
	}

	/** Clicks the item with this text in the menu that the last tap opened. */
	static void menu(String text) {
		// Reads the newest popup in the app, so this has to follow the tap that opened the popup;
		// each item is read as a TextView, which the menu's Buttons are.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ViewGroup items = (ViewGroup) popup.getContentView();
		for (int i = 0; i < items.getChildCount(); i++) {
			TextView item = (TextView) items.getChildAt(i);
			// contentEquals compares with any CharSequence, so the item text does not need to be a
			// String.
			if (text.contentEquals(item.getText())) {
				item.performClick();
				return;
			}
		}
		throw new AssertionError("no menu item " + text);
	}

	/** Answers the activity's last request for a result. */
	static Intent answer(Activity activity, int resultCode, Uri uri) {
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		// A null uri answers with no data Intent, as a cancelled picker would.
		shadowOf(activity).receiveResult(request, resultCode, uri == null ? null : new Intent().setData(uri));
		idle();
		return request;
	}

	/** Fills the cell under this point with a photo, as the user does, and returns that cell. */
	static BaseFuncyView fill(CollageActivity activity, float x, float y, Uri uri) {
		BaseFuncyPanel panel = activity.getFuncyPanel();
		tap(panel, x, y);
		menu("Choose photo");
		answer(activity, Activity.RESULT_OK, uri);
		// The cell is found by its new source, so a tap that filled no cell ends in an
		// AssertionError.
		for (BaseFuncyView cell : panel.getFuncyViews()) {
			if (uri.equals(cell.getSource())) {
				return cell;
			}
		}
		throw new AssertionError("no cell took " + uri);
	}

	static Bitmap draw(View view) {
		// Draws at the view's current size, so the view must already be laid out; a zero width or
		// height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	static boolean near(int color, int expected) {
		// Each colour channel may differ by at most 39, and alpha is not compared.
		return Math.abs(Color.red(color) - Color.red(expected)) < 40 && Math.abs(Color.green(color) - Color.green(expected)) < 40
				&& Math.abs(Color.blue(color) - Color.blue(expected)) < 40;
	}
}
