/*
 * Stand-in for the UC Union mediation SDK (ad services are not rebuilt here).
 */
package com.ucweb.union.mediation;

public class MediationAdRequestException extends Exception {
    public MediationAdRequestException(String message) {
        super(message);
    }
}
