/*
 * Shows the settings and about screen: one export checkbox plus version, build and feedback-email
 * rows. The checkbox is filled from the Configuration instance in onStart and onResume, and its
 * state is written back and saved in onStop. The version and build rows take the text of their
 * string resources and swap placeholder text for the installed package's version name and code.
 * Tapping the email row calls sendFeedback. It opens a mailto chooser only when
 * isEmailClientInstalled finds a real handler; the subject is built from the app name, the version
 * name and getDeviceInformation.
 */
package com.sysatix.collage;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sysatix.collage.model.Configuration;

import java.util.Locale;

public class SettingActivity extends BaseActivity {

	private TextView version;

	private TextView build;

	private TextView email;

	private CheckBox bigPicture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		bigPicture = (CheckBox) findViewById(R.id.setting_export_bigpicture);

		version = (TextView) findViewById(R.id.setting_about_version);
		String ver = getVersionName();
		// Only the literal text "1.0" inside the resource is replaced, so the resource must
		// contain exactly that text for the version to appear; if the lookup fails, getVersionName
		// gives "" and the placeholder simply disappears.
		String versionStr = getString(R.string.about_verion).replace("1.0", ver);
		version.setText(versionStr);

		build = (TextView) findViewById(R.id.setting_about_build);
		String revision = String.valueOf(getVersionCode());
		// Same scheme as the version row: the text "392" in the resource is swapped for the
		// version code, which reads "-1" when the package lookup fails.
		String buildStr = getString(R.string.about_build).replace("392", revision);
		build.setText(buildStr);

		email = (TextView) findViewById(R.id.setting_about_mail);
		email.setText(Html.fromHtml(getString(R.string.about_email)));
		email.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendFeedback();
			}
		});
	}

	@Override
	protected void onStart() {
		// The checkbox is refreshed from Configuration both here and in onResume, so it reflects
		// the stored value whenever the screen comes back to the front.
		bigPicture.setChecked(Configuration.getInstance(this).bigPicture);
		super.onStart();
	}

	@Override
	protected void onResume() {
		bigPicture.setChecked(Configuration.getInstance(this).bigPicture);
		super.onResume();
	}

	@Override
	protected void onStop() {
		// The user's choice is written back and saved on stop, so it persists as soon as the
		// screen is left.
		Configuration.getInstance(this).bigPicture = bigPicture.isChecked();
		Configuration.getInstance(this).save();
		super.onStop();
	}

	public int getVersionCode() {
		PackageManager manager = this.getPackageManager();
		// Stays -1 if the package lookup throws, so callers get -1 rather than an exception.
		int versionCode = -1;
		try {
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (Exception e) {
		}
		return versionCode;
	}

	public String getDeviceInformation() {
		// The leading comma lets the result be appended straight after the version name in the
		// mail subject, giving a shape like ",brand,device,sdkInt,language-country,display".
		StringBuffer sb = new StringBuffer();
		sb.append(",");
		sb.append(Build.BRAND);
		sb.append(",");
		sb.append(Build.DEVICE);
		sb.append(",");
		sb.append(Build.VERSION.SDK_INT);
		sb.append(",");
		sb.append(getCountryStr());
		sb.append(",");
		sb.append(Build.DISPLAY);
		return sb.toString();
	}

	public String getCountryStr() {
		// Builds a tag such as "en" or, when the locale has a country, "en-US".
		Locale locale = getResources().getConfiguration().locale;
		StringBuilder language = new StringBuilder(locale.getLanguage());
		if (!TextUtils.isEmpty(locale.getCountry())) {
			language.append('-');
			language.append(locale.getCountry());
		}
		return language.toString();
	}

	public void sendFeedback() {
		if (isEmailClientInstalled()) {
			StringBuilder sb = new StringBuilder();
			// The subject is app name, version name and device information joined with no
			// separator other than the device string's own leading comma.
			sb.append("mailto:").append(getString(R.string.about_email_address)).append("?subject=");
			sb.append(getString(R.string.app_name)).append(getVersionName()).append(getDeviceInformation());
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sb.toString()));
			try {
				// A chooser is forced even when one client is the default; an exception from
				// starting it is only printed.
				startActivity(Intent.createChooser(intent, getString(R.string.about_send_email)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Log.d("feedback", "No email client is installed");
		}
	}

	public boolean isEmailClientInstalled() {
		StringBuilder sb = new StringBuilder();
		sb.append("mailto:").append(getString(R.string.about_email_address));
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(sb.toString()));
		// MATCH_DEFAULT_ONLY limits the lookup to activities that accept the default category, the
		// same set a plain startActivity would reach.
		ResolveInfo resolveInfo = this.getPackageManager().resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY);
		return isResolveInfoValid(resolveInfo);

	}

	private static boolean isResolveInfoValid(ResolveInfo ri) {
		// No match, or only the system fallback activity with negative priority, counts as no
		// email client; any other resolution counts as installed.
		return !(ri == null ||
			(ri.priority < 0 &&
				ri.activityInfo != null &&
				ri.activityInfo.name != null &&
				ri.activityInfo.name.equals("com.android.fallback.Fallback")));
	}

	public String getVersionName() {
		PackageManager manager = this.getPackageManager();
		// Stays empty when the lookup throws, which also blanks the version text and leaves no
		// version in the mail subject.
		String versionName = "";
		try {
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			versionName = info.versionName;
		} catch (Exception e) {
		}
		return versionName;
	}
}
