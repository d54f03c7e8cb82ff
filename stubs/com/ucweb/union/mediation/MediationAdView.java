/*
 * Stand-in for the UC Union mediation SDK (ad services are not rebuilt here): a blank banner.
 */
package com.ucweb.union.mediation;

import android.app.Activity;
import android.view.View;

public class MediationAdView extends View implements MediationAdRequest.Ad {
    private MediationAdListener listener;

    public MediationAdView(Activity activity) {
        super(activity);
    }

    public void loadAd(MediationAdRequest request) {
        MediationAdRequest.load(getContext(), this);
    }

    public void setAdListener(MediationAdListener listener) {
        this.listener = listener;
    }

    @Override
    public MediationAdListener getListener() {
        return listener;
    }

    public void show(Activity activity) {
        setVisibility(VISIBLE);
    }
}
