/*
 * Provides an initialization entry point whose body does nothing.
 */
package com.welnero.ucunionsdk;

import android.content.Context;

public class UcUnionAdSdkApplication {
    public static void InitMediationSDK(Context applicationContext) {
    }
}
