/*
 * Sends the stored referrer once to a URL built from a string resource, appending the device
 * identifier when one can be read. The in-flight flag in Configurations stops a second request
 * while one is pending. Success marks the referrer submitted and clears it. Failure only clears
 * the in-flight flag, so a later call tries again.
 */
package com.mivavik.referrersdk;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

public class SubmitReferrer {

    Context context;

    public SubmitReferrer(Context context){
        this.context = context;
    }

    public Context getApplicationContext() {
            return context;
        }


    /**
     * Returns an empty string when the telephony lookup throws, for example without permission.
     * getDeviceId itself may also return null, which TextUtils.isEmpty treats as empty.
     */
    public String getIMEI(){
        String deviceId = "";

        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = telephonyManager.getDeviceId();

        } catch (Exception|Error e) {
            deviceId = "";
        }
        return deviceId;
    }

    public void submitReferrer() {
        final Configurations config = Configurations.getInstance(context);
        String referrerValue = config.getReferrer();

        // Proceeds only when the referrer is non-empty, has not yet been submitted, and no request
        // is pending.
        if (!TextUtils.isEmpty(referrerValue) && !config.isReferrerSubmit() && !config.isAPIcall()) {
            String imei = getIMEI();
            String url = context.getString(R.string.url) + referrerValue;

            if (!TextUtils.isEmpty(imei)) {
                url = url + "&IMEI=" + getIMEI();
            }

            // The flag is set before the request starts, so a second call made during the wait
            // sees it and returns without sending.
            config.setAPIcall(true);
            AsyncHttpClient client = new AsyncHttpClient();
            client.get(url, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, String response) {
                    super.onSuccess(statusCode, response);
                    config.setReferrerSubmit(true);
                    // Clearing the referrer as well as setting the submitted flag means either
                    // check at the top is enough to stop a resend.
                    config.setReferrer("");
                    config.setAPIcall(false);
                    Toast.makeText(getApplicationContext(), "Success", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onFailure( int statusCode, Throwable error, String content) {

                        config.setAPIcall(false);

                }
            });
        }

    }


}
