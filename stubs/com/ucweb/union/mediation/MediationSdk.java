/*
 * Stand-in for the UC Union mediation SDK (ad services are not rebuilt here).
 */
package com.ucweb.union.mediation;

import android.content.Context;

public class MediationSdk {
    static boolean started;

    public static void start(Context context) {
        started = true;
    }
}
