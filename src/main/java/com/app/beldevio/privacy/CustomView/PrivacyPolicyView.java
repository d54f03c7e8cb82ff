/*
 * Self-contained link view: on construction it inflates the privacy text layout into itself,
 * underlines the label and makes a tap open the app's privacy policy page in a browser. The same
 * guarded inflation runs again on attach, so the view holds one copy of the layout however often
 * either path runs.
 */
package com.app.beldevio.privacy.CustomView;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.beldevio.privacy.R;

public class PrivacyPolicyView extends LinearLayout {

	public PrivacyPolicyView(Context context) {
		super(context);
		addView();
	}

	public PrivacyPolicyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addView();
	}

	private void addView() {
		// Both constructors and onAttachedToWindow call this; the child-count check keeps repeated
		// calls from adding a second copy of the layout.
		if (getChildCount() <= 0) {

			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View privacyView = inflater.inflate(R.layout.privacy_text_layout, null);
			final TextView txt_privacy = (TextView) privacyView.findViewById(R.id.txt_privacy);
			String text = txt_privacy.getText().toString().trim();
			SpannableString contentUnderline = new SpannableString(text);
			contentUnderline.setSpan(new UnderlineSpan(), 0, contentUnderline.length(), 0);
			txt_privacy.setText(contentUnderline);
			txt_privacy.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// The package name is appended with no separator before the file name, the
					// same way the about screen builds its privacy link.
					String url = "http://developer.example/privacypolicy/" + PrivacyPolicyView.this.getContext().getPackageName() + "PrivacyPolicy.html";
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					PrivacyPolicyView.this.getContext().startActivity(browserIntent);
				}
			});
			addView(privacyView);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		addView();
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
}
