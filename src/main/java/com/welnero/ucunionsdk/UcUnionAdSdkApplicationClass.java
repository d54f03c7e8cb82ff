/*
 * Starts the mediation SDK with the application context when this Application is created, before
 * super.onCreate runs. The static method makes the same start call with any context it is given.
 */
package com.welnero.ucunionsdk;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.ucweb.union.mediation.MediationSdk;

public class UcUnionAdSdkApplicationClass extends Application {

    @Override
    public void onCreate() {
        Log.i("UcUnionAdSdk", "UcUnionAdSdkApplicationClass: Init");
        MediationSdk.start(getApplicationContext());
        Log.i("UcUnionAdSdk", "UcUnionAdSdkApplicationClass: Init Complete");
        super.onCreate();
    }

    public static void InitMediationSDK(Context applicationContext) {
        MediationSdk.start(applicationContext);
    }
}
