/*
 * About screen that reads optional icon, feedback-visibility and toolbar-colour settings from its
 * launch extras. It then sets up a toolbar with up navigation, a version label, an underlined
 * feedback link that starts an email send and an underlined privacy link that opens a web page.
 * The installed version name feeds both the label and the feedback subject, and up navigation
 * simply finishes the activity.
 */
package com.app.beldevio.privacy;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ScreenAboutUsCommon extends AppCompatActivity {

	private LinearLayout llDays;
	private Button btnCheckIn;
	private SharedPreferenceManagerForPrivacy sharedPreferenceManagerFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.screen_about_us_common);
		Bundle bundle = getIntent().getExtras();
		final TextView txt_feedback = (TextView) findViewById(R.id.txt_feedback);
		// Each setting is applied only when its key is present; a missing key leaves the layout's
		// default, so an absent feedback key does not hide the link.
		if (bundle != null) {
			if (bundle.containsKey(PrivacyUtils.Key_ABOUT_US_ICON)) {
				// The value is used as a drawable resource id.
				int icon = bundle.getInt(PrivacyUtils.Key_ABOUT_US_ICON);
				ImageView iv_icon = (ImageView) findViewById(R.id.iv_icon);
				iv_icon.setImageResource(icon);
			}
			if (bundle.containsKey(PrivacyUtils.Key_ABOUT_US_SHOW_FEEDBACK)) {
				boolean showFeedback = bundle.getBoolean(PrivacyUtils.Key_ABOUT_US_SHOW_FEEDBACK, false);
				if (showFeedback) {
					txt_feedback.setVisibility(View.VISIBLE);
				} else {
					txt_feedback.setVisibility(View.GONE);
				}
			}
			if (bundle.containsKey(PrivacyUtils.Key_ABOUT_US_TOOLBAR_COLOR)) {
				// Used directly as a colour int, so it must already be an ARGB value, not a colour
				// resource id.
				int toolbarColor = bundle.getInt(PrivacyUtils.Key_ABOUT_US_TOOLBAR_COLOR);
				Toolbar main_toolbar = (Toolbar) findViewById(R.id.main_toolbar);
				main_toolbar.setBackgroundColor(toolbarColor);
			}
		}
		// The toolbar is installed as the action bar after any colour change, so the colour set
		// above carries over.
		Toolbar mToolbar = (Toolbar) findViewById(R.id.main_toolbar);
		setSupportActionBar(mToolbar);
		ActionBar mActionBar = getSupportActionBar();
		ScreenAboutUsCommon.setActionBarTitle(this, mActionBar, "About us");
		String text = "Send us your Feedback";
		SpannableString contentUnderline = new SpannableString(text);
		contentUnderline.setSpan(new UnderlineSpan(), 0, contentUnderline.length(), 0);
		txt_feedback.setText(contentUnderline);

		final TextView txt_privacy = (TextView) findViewById(R.id.txt_privacy);
		// The privacy label keeps its text from the layout; only an underline across its trimmed
		// length is added.
		text = txt_privacy.getText().toString().trim();
		SpannableString privacyUnderline = new SpannableString(text);
		privacyUnderline.setSpan(new UnderlineSpan(), 0, privacyUnderline.length(), 0);
		txt_privacy.setText(privacyUnderline);

		PackageInfo pInfo = null;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Captured once in a final local so both the label and the feedback click listener use it,
		// e.g. "1.0" gives "Version 1.0" and the subject "Feedback Version - 1.0".
		final String version = pInfo.versionName;
		TextView txt_version = (TextView) findViewById(R.id.tv_version);
		txt_version.setText("Version " + version);
		txt_feedback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("plain/text");
				sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@developer.example" });
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback Version - " + version);
				startActivity(sendIntent);
			}
		});
		txt_privacy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The package name is joined to the file name with no separator, e.g.
				// "com.app.beldevio.privacy" gives
				// ".../privacypolicy/com.app.beldevio.privacyPrivacyPolicy.html".
				String url = "http://developer.example/privacypolicy/" + ScreenAboutUsCommon.this.getPackageName() + "PrivacyPolicy.html";
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(browserIntent);
			}
		});
	}

	/**
	 * for setting toolbar title
	 * 
	 * @param context
	 * @param mActionBar
	 * @param title
	 */
	public static void setActionBarTitle(Context context, ActionBar mActionBar, String title) {
		// Turns on the up affordance that onOptionsItemSelected turns into finish(); the title is
		// set last.
		mActionBar.setHomeButtonEnabled(true);
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setTitle(title);
	}

	/**
	 * For enabling upward navigtion for system backbutton
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// The up arrow reports android.R.id.home; it closes this screen instead of navigating to a
		// parent, and the event counts as handled.
		if (item.getItemId() == android.R.id.home) {
			finish();
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
}
