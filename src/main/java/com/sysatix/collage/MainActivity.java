/*
 * Start screen. For each FuncyType value it adds a button to the types row, and a press swaps the
 * pager's adapter for that type's own adapter. A separate button opens the settings screen. The
 * collage type is shown first, and the TapjoyDelegate connection starts after the views are wired.
 */
package com.sysatix.collage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sysatix.collage.funcy.FuncyType;
import com.sysatix.collage.util.TapjoyDelegate;

/**
 * The start screen: one button per template type, and a pager of that type's previews.
 */
public class MainActivity extends BaseActivity {

	private ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		pager = (ViewPager) findViewById(R.id.main_pager);

		LinearLayout types = (LinearLayout) findViewById(R.id.main_types);
		FuncyType[] values = FuncyType.values();
		for (int i = 0; i < values.length; i++) {
			final FuncyType type = values[i];
			Button button = new Button(this);
			button.setText(type.getNameResource());
			button.setTextSize(12);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showType(type);
				}
			});
			// Each button is inserted at index i with zero width and weight 1, so the buttons
			// share the row equally in enum order and sit ahead of any children the layout already
			// has.
			types.addView(button, i, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		findViewById(R.id.main_settings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, SettingActivity.class));
			}
		});

		showType(FuncyType.COLLAGE);
		TapjoyDelegate.getInstance().connect(this);
	}

	private void showType(FuncyType type) {
		// Every switch builds a new adapter, which replaces the previous one.
		pager.setAdapter(type.createPagerAdapter(this));
	}
}
