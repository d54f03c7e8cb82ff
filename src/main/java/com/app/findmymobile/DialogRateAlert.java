/*
 * Rate-and-share dialog with three actions: rate opens the store listing through
 * AlertActivity.rateMyApp, share sends the share text to WhatsApp or a system chooser, and exit
 * closes the host when it is MainActivity. The WhatsApp check runs in onCreate to pick the share
 * icon, and again on each tap to pick the target.
 */
package com.app.findmymobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldevio.findmyphone.R;

public class DialogRateAlert extends Dialog {
    /**
     * Read in onCreate, which runs on the first show, so setExitButton must be called before
     * show() to reveal the exit row.
     */
    boolean needToSetExitButton = false;
    private Activity act;

    public DialogRateAlert(Activity act) {
        super(act);
        this.act = act;
    }

    /**
     * Called when the dialog is starting.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.rate_us_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ImageView ivShare = (ImageView) findViewById(R.id.ivShare);
        TextView tvTitleShare = (TextView) findViewById(R.id.tvTitleShare);
        boolean isAppInstalled = MainActivity.appInstalledOrNot(act, "com.whatsapp");
        // Without WhatsApp the share button switches to a generic icon, with the app name as its
        // title.
        if (!isAppInstalled) {
            ivShare.setImageResource(R.drawable.share);
            tvTitleShare.setText(act.getString(com.mivavik.referrersdk.R.string.app_name));
        }

        if (needToSetExitButton) {
            findViewById(R.id.llExitButton).setVisibility(View.VISIBLE);
        }

        View exitView = findViewById(R.id.llExit);
        exitView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The exit action works only when the host is MainActivity; from other hosts the
                // tap does nothing.
                if (act instanceof MainActivity) {

                    dismiss();
                    act.finish();
                }
            }
        });
        View shareView = findViewById(R.id.llShare);
        shareView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String shareText = MainActivity.getShareText(act);

                boolean isAppInstalled = MainActivity.appInstalledOrNot(act, "com.whatsapp");
                if (isAppInstalled) {

                    Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
                    whatsappIntent.setType("text/plain");
                    // Setting the package sends straight to WhatsApp; if it cannot take the
                    // intent, the exception is swallowed and nothing happens.
                    whatsappIntent.setPackage("com.whatsapp");
                    whatsappIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                    try {
                        act.startActivity(whatsappIntent);
                    } catch (ActivityNotFoundException ex) {

                    }

                } else {
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    String shareSub = act.getString(com.mivavik.referrersdk.R.string.app_name);
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                    // The chooser lets the user pick any app that accepts plain text, with the app
                    // name as subject.
                    act.startActivity(Intent.createChooser(sharingIntent, "Share with"));

                }

            }
        });

        View rateView = findViewById(R.id.llRateUs);
        rateView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Rating does not dismiss the dialog, so the host's dismiss handling does not run
                // on this tap.
                AlertActivity.rateMyApp(act);
            }
        });

    }

    public void setExitButton() {
        needToSetExitButton = true;
    }
}
