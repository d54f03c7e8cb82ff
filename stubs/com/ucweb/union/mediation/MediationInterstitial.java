/*
 * Stand-in for the UC Union mediation SDK (ad services are not rebuilt here): a blank
 * interstitial that closes as soon as it is shown.
 */
package com.ucweb.union.mediation;

import android.app.Activity;
import android.os.Handler;

public class MediationInterstitial implements MediationAdRequest.Ad {
    private final Activity activity;
    private MediationAdListener listener;
    private Handler pending;

    public MediationInterstitial(Activity activity) {
        this.activity = activity;
    }

    public void loadAd(MediationAdRequest request) {
        pending = MediationAdRequest.load(activity, this);
    }

    public void setAdListener(MediationAdListener listener) {
        this.listener = listener;
    }

    @Override
    public MediationAdListener getListener() {
        return listener;
    }

    public void stopLoading() {
        if (pending != null) {
            pending.removeCallbacksAndMessages(null);
        }
    }

    public void show(Activity activity) {
    }
}
