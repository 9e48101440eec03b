/*
 * Keeps the latest integer value per editor style and moves those values through a Bundle.
 * setProperty keeps one entry per style. saveToBundle writes each value under its style's enum
 * name, plus an array listing those names. readBundle replays every saved pair, in that order,
 * into the panel's styleChanged.
 */
package com.sysatix.collage.model;

import android.os.Bundle;

import com.sysatix.collage.funcy.BaseFuncyPanel;
import com.sysatix.collage.view.StyleEditorView;

import java.util.ArrayList;
import java.util.List;

public class FuncyPanelSate {

	private static final String PROPERTIES_KEY = "FuncyPanelSate.properties";

	private List<StyleProperty> properties = new ArrayList<StyleProperty>();

	/**
	 * The old entry is removed and the new one appended, so the list follows last-change order.
	 * Setting A, then B, then A leaves [B, A].
	 */
	public void setProperty(StyleEditorView.Style property, int value) {
		for (StyleProperty styleProperty : properties) {
			if (styleProperty.property == property) {
				properties.remove(styleProperty);
				break;
			}
		}
		properties.add(new StyleProperty(property, value));
	}

	public void saveToBundle(Bundle outState) {
		int cnt = 0;
		String[] keys = new String[properties.size()];
		for (StyleProperty property : properties) {
			outState.putInt(property.property.name(), property.value);
			keys[cnt] = property.property.name();
			cnt++;
		}
		outState.putStringArray(PROPERTIES_KEY, keys);
	}

	public void readBundle(Bundle savedInstanceState, BaseFuncyPanel funcyPanel) {
		// The bundle must have been filled by saveToBundle, because the name array is read without
		// a check.
		String[] keys = savedInstanceState.getStringArray(PROPERTIES_KEY);
		for (String key : keys) {
			funcyPanel.styleChanged(StyleEditorView.Style.valueOf(key), savedInstanceState.getInt(key));
		}
	}

	static class StyleProperty {
		StyleEditorView.Style property;
		int value;

		public StyleProperty(StyleEditorView.Style property, int value) {
			this.property = property;
			this.value = value;
		}
	};
}
