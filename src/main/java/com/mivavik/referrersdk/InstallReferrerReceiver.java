/*
 * Reads the referrer extra from the install broadcast, logs it and saves it in the Configurations
 * singleton; a missing extra is logged as null and nothing is stored.
 */
package com.mivavik.referrersdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stores the referrer of the store's INSTALL_REFERRER broadcast for SubmitReferrer.
 */
public class InstallReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        Logger.logger("InstallReferrerReceiver", "referrer: " + referrer);
        if (referrer != null) {
            Configurations.getInstance(context).setReferrer(referrer);
        }
    }
}
