/*
 * Tests the settings screen, reached through the start screen's settings button. The big-picture
 * checkbox must persist across leaving the screen and a fresh configuration read. The about lines
 * must show the version name and code. The feedback line must open a mail chooser only when some
 * app answers a mailto intent. The configuration must fall back to its default when its file is
 * missing or unreadable.
 */
package com.sysatix.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sysatix.collage.model.Configuration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	@Before
	public void setUp() throws Exception {
		Collages.freshConfiguration();
	}

	/**
	 * The settings activity is built from the intent the main screen actually started, so the
	 * button's wiring is covered too.
	 */
	private static ActivityController<SettingActivity> openFromMain() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.main_settings).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(SettingActivity.class, intent).setup();
	}

	@Test
	public void bigPictureSurvivesLeavingAndAFreshRead() throws Exception {
		ActivityController<SettingActivity> controller = openFromMain();
		CheckBox box = (CheckBox) controller.get().findViewById(R.id.setting_export_bigpicture);
		// The flipped value is recorded before the click, so the test holds whichever state the
		// box started in.
		boolean chosen = !box.isChecked();
		box.performClick();
		controller.pause().stop().destroy();

		// The check runs after Collages.freshConfiguration and a new activity. Both the checkbox
		// and Configuration.getInstance must show the flipped value.
		Collages.freshConfiguration();
		SettingActivity again = Robolectric.setupActivity(SettingActivity.class);
		assertEquals(chosen, ((CheckBox) again.findViewById(R.id.setting_export_bigpicture)).isChecked());
		assertEquals(chosen, Configuration.getInstance(again).bigPicture);
	}

	@Test
	public void aboutLinesShowVersionNameAndCode() {
		SettingActivity activity = openFromMain().get();
		assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.setting_about_version)).getText().toString());
		assertEquals("Build 1", ((TextView) activity.findViewById(R.id.setting_about_build)).getText().toString());
	}

	@Test
	public void feedbackOpensAMailChooserOnlyWhenAMailAppAnswers() {
		SettingActivity activity = openFromMain().get();
		TextView mail = (TextView) activity.findViewById(R.id.setting_about_mail);

		mail.performClick();
		// With no mail app registered, nothing starts and the first "feedback" log line must say
		// that no email client is installed.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(ShadowLog.getLogsForTag("feedback").get(0).msg.contains("No email client is installed"));

		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.example.mail";
		info.activityInfo.name = "com.example.mail.Compose";
		Intent mailto = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:feedback@example.com"));
		// Registering a resolver for the mailto intent makes the second click find a mail app.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(mailto, info);

		mail.performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, sent.getAction());
		assertTrue(sent.getDataString(), sent.getDataString().startsWith("mailto:feedback@example.com?subject=Collage1.0,"));
	}

	@Test
	public void configurationFallsBackOnAMissingOrBrokenFile() throws Exception {
		SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
		File file = new File(activity.getFilesDir(), "Configuration");
		// With the file deleted, the value read afterwards is the default, kept as fallback.
		file.delete();
		Collages.freshConfiguration();
		boolean fallback = Configuration.getInstance(activity).bigPicture;

		try (FileWriter writer = new FileWriter(file)) {
			writer.write("bigPicture=" + !fallback);
		}
		Collages.freshConfiguration();
		assertEquals(!fallback, Configuration.getInstance(activity).bigPicture);

		try (FileWriter writer = new FileWriter(file)) {
			writer.write("bigPicture=\\u12zz");
		}
		Collages.freshConfiguration();
		assertEquals(fallback, Configuration.getInstance(activity).bigPicture);
		assertFalse(file.exists());
	}
}
