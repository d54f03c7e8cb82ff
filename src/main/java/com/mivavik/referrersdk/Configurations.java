/*
 * Stores the install referrer value and two flags in one private SharedPreferences file behind a
 * lazily created process-wide singleton. One flag records whether the referrer was submitted; the
 * other records whether a submit request is in flight. Each setter writes synchronously with
 * commit. Each getter swallows read exceptions and falls back to an empty string or false.
 * getInstance returns null until it is first called with a non-null context, and creating the
 * instance clears the in-flight flag.
 */
package com.mivavik.referrersdk;

import android.content.Context;
import android.content.SharedPreferences;

public class Configurations {

    private static final String PREFERENCES_APPLICATION_CONFIGURATIONS = "preferences_application_configurations";
    private static final String REFERRER_ID = "referrer_id";
    private static final String REFERRER_SUBMIT ="referrer_submit";
    private static final String API_CALLING ="api_calling";

    /**
     * Null until the first getInstance call with a non-null context; later calls ignore their
     * argument.
     */
    private static Configurations sIntance;
    private SharedPreferences mPreferences;

    /**
     * Synchronized so two threads cannot both create an instance and each reset the flag. A first
     * call with a null context returns null and creates nothing.
     */
    public static final synchronized Configurations getInstance(Context applicationContext) {

        if (sIntance == null && applicationContext != null) {
            // Holding the application context keeps the singleton from retaining an Activity.
            sIntance = new Configurations(applicationContext.getApplicationContext());
            // A request marked in flight by an earlier process died with it.
            sIntance.setAPIcall(false);
        }

        return sIntance;
    }


    /**
     * Opens the preferences file and retries once if the first attempt throws. On an Error it runs
     * garbage collection and finalization before the single retry. If every attempt fails,
     * mPreferences stays null; the getters then return their defaults through their catch blocks,
     * while the setters throw.
     */
    private Configurations(Context context) {
        try {
            mPreferences = context.getSharedPreferences(PREFERENCES_APPLICATION_CONFIGURATIONS, Context.MODE_PRIVATE);
        } catch(Exception e) {
        	try {
        		mPreferences = context.getSharedPreferences(PREFERENCES_APPLICATION_CONFIGURATIONS, Context.MODE_PRIVATE);
        	} catch(Exception f) {
        		f.printStackTrace();
        	}
        } catch(Error e) {
        	try {
            	System.gc();
            	System.runFinalization();
            	System.gc();
        		mPreferences = context.getSharedPreferences(PREFERENCES_APPLICATION_CONFIGURATIONS, Context.MODE_PRIVATE);
        	} catch(Exception f) {
        		f.printStackTrace();
        	}
        }
    }

    public void setReferrer(String referrer){
        SharedPreferences.Editor preferencesEditor = mPreferences.edit();
        preferencesEditor.putString(REFERRER_ID, referrer);
        // commit writes to disk before returning, so a read straight afterwards sees the value.
        preferencesEditor.commit();
    }

    public String getReferrer(){
        String referrerValue ="";
        try{
            referrerValue = mPreferences.getString(REFERRER_ID, "");
        }catch(Exception e){
        }
        return referrerValue;
    }

    public void setReferrerSubmit(boolean isReferrerSubmitted){
        SharedPreferences.Editor preferencesEditor = mPreferences.edit();
        preferencesEditor.putBoolean(REFERRER_SUBMIT, isReferrerSubmitted);
        preferencesEditor.commit();
    }

    public boolean isReferrerSubmit(){
        boolean referrerSubmit = false;
        try{
            referrerSubmit = mPreferences.getBoolean(REFERRER_SUBMIT, false);
        }catch(Exception e){
        }
        return referrerSubmit;
    }

    /**
     * Marks a request as in flight; submitReferrer does not start another request while this is
     * true.
     */
    public void setAPIcall(boolean isAPIcall)
    {
        SharedPreferences.Editor preferencesEditor = mPreferences.edit();
        preferencesEditor.putBoolean(API_CALLING, isAPIcall);
        preferencesEditor.commit();
    }

    public boolean isAPIcall(){
        boolean isAPIcall = false;
        try{
            isAPIcall = mPreferences.getBoolean(API_CALLING, false);
        }catch(Exception e){
        }
        return isAPIcall;
    }

}
