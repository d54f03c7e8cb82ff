/*
 * Stand-in for the UC Union mediation SDK (ad services are not rebuilt here). A load gives a blank
 * ad, on the main thread after the caller returns, when the device has a connection; without one
 * nothing is loaded.
 */
package com.ucweb.union.mediation;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class MediationAdRequest {
    private MediationAdRequest() {
    }

    public static MediationAdRequest build(String id) throws MediationAdRequestException {
        if (id == null || id.isEmpty()) {
            throw new MediationAdRequestException("No ad id");
        }
        return new MediationAdRequest();
    }

    interface Ad {
        MediationAdListener getListener();
    }

    static Handler load(final Context context, final Ad ad) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
                if (MediationSdk.started && info != null && info.isConnected() && ad.getListener() != null) {
                    ad.getListener().onAdLoaded();
                }
            }
        });
        return handler;
    }
}
