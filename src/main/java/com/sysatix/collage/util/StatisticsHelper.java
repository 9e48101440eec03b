/*
 * Reports screen visits and user actions to the MobclickAgent analytics library through static
 * calls. Each event method builds a string-to-string map from its arguments and passes it with a
 * fixed event name. Enums go in as their names and ints as decimal text. Where an argument is a
 * resource id, an "index" entry records the id's position in the matching resource array, or -1 if
 * it is absent, so reports can be grouped by slot as well as by raw id. onEnterActivity starts a
 * page and onLeaveActivity ends it, both named by the activity's simple class name.
 */
package com.sysatix.collage.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.sysatix.collage.funcy.FuncyType;
import com.sysatix.collage.funcy.Resources;
import com.sysatix.collage.view.StyleEditorView;
import com.sysatix.collage.view.TextEditorView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public final class StatisticsHelper {
	
	/**
	 * Private, so the class is used only through its static methods.
	 */
	private StatisticsHelper() {
	}
	
	public static void onEnterActivity(Activity activity) {
		// The page is keyed by simple class name, so two activities with the same simple name in
		// different packages report as one page.
		MobclickAgent.onPageStart(activity.getClass().getSimpleName());
		MobclickAgent.onResume(activity);
	}
	
	public static void onLeaveActivity(Activity activity) {
		MobclickAgent.onPageEnd(activity.getClass().getSimpleName());
		MobclickAgent.onPause(activity);
	}
	
	public static void onEvent_TextPropertyChanged(Context context, TextEditorView.TextProperty property, Object value) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("property", property.name());
		// String.valueOf turns a null value into the text "null" rather than throwing.
		param.put("value", String.valueOf(value));
		MobclickAgent.onEvent(context, "TextPropertyChanged", param);
	}
	
	public static void onEvent_StyleChanged(Context context, StyleEditorView.Style property, int value) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("property", property.name());
		param.put("value", String.valueOf(value));
		// Only background and frame styles get an index. For example, a frame id found at position
		// 3 of FRAME_IMAGE2 reports 10003, and an id in neither frame array reports -1.
		if (property == StyleEditorView.Style.BACKGROUNDIMAGE) {
			param.put("index", String.valueOf(indexOfArray(Resources.BACKGROUND_IMAGES, value)));
		} else if (property == StyleEditorView.Style.FRAME) {
			param.put("index", String.valueOf(indexOfArrays(value, Resources.FRAME_IMAGE1, Resources.FRAME_IMAGE2)));
		}
		MobclickAgent.onEvent(context, "StyleChanged", param);
	}
	
	public static void onEvent_Collage(Context context, FuncyType funcyType, int layout) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("FuncyType", funcyType.name());
		param.put("layout", String.valueOf(layout));
		// The index is -1 when layout is not among this type's layout resources.
		param.put("index", String.valueOf(indexOfArray(funcyType.getLayoutResources(), layout)));
		MobclickAgent.onEvent(context, "Collage", param);
	}
	
	public static void onEvent_SaveFile(Context context) {
		MobclickAgent.onEvent(context, "SaveFile");
	}
	
	public static void onEvent_ShareFile(Context context) {
		MobclickAgent.onEvent(context, "ShareFile");
	}

	public static void onEvent_OpenImage(Context context, Uri uri, FuncyType funcyType, int layout, int activeViewId) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("activeView", String.valueOf(activeViewId));
		// uri must be non-null, since toString is called on it directly.
		param.put("uri", uri.toString());
		param.put("FuncyType", funcyType.name());
		param.put("layout", String.valueOf(layout));
		param.put("index", String.valueOf(indexOfArray(funcyType.getLayoutResources(), layout)));
		MobclickAgent.onEvent(context, "OpenImage", param);
	}
	
	public static void onEvent_EditImage(Context context, Uri uri, FuncyType funcyType, int layout, int activeViewId) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("activeView", String.valueOf(activeViewId));
		param.put("uri", uri.toString());
		param.put("FuncyType", funcyType.name());
		param.put("layout", String.valueOf(layout));
		param.put("index", String.valueOf(indexOfArray(funcyType.getLayoutResources(), layout)));
		MobclickAgent.onEvent(context, "EditImage", param);
	}
	
	public static void onEvent_CreateTextSticker(Context context, String text) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("text", text);
		MobclickAgent.onEvent(context, "CreateTextSticker", param);
	}
	
	public static void onEvent_AddImageSticker(Context context, int stickerResourceId) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("imageResoueceId", String.valueOf(stickerResourceId));
		param.put("index", String.valueOf(indexOfArrays(stickerResourceId, Resources.STICKER_IMAGES1, Resources.STICKER_IMAGES2)));
		MobclickAgent.onEvent(context, "AddImageSticker", param);
	}
	
	// Indices in the second array are reported offset by 10000
	private static int indexOfArrays(int value, int[] array1, int[] array2) {
		// array1 is searched first, so an id present in both arrays reports its array1 position
		// with no offset.
		int index = indexOfArray(array1, value);
		if (index >= 0) {
			return index;
		}
		index = indexOfArray(array2, value);
		if (index >= 0) {
			return 10000 + index;
		}
		// -1 means the value is in neither array. It stays distinguishable from offset results
		// because those start at 10000.
		return -1;
	}
	
	/**
	 * Linear scan that returns the first matching position. For example, 7 in {5, 7, 7} gives 1. A
	 * null array throws NullPointerException.
	 */
	public static int indexOfArray(int[] array, int value) {
		for (int i = 0; i < array.length; i++) {
			if (value == array[i]) {
				return i;
			}
		}
		return -1;
	}
	
}
