/*
 * Stand-in for the UC Union mediation SDK (ad services are not rebuilt here).
 */
package com.ucweb.union.mediation;

public interface MediationAdListener {
    void onAdLoaded();
}
