/*
 * Wraps one private preferences file by a fixed name, so every instance, whatever Context built
 * it, reads and writes the same keys: strings through the get and set pair, and the call count as
 * an int.
 */
package com.app.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and call count, all in one preferences file.
 */
public class SharedPreferenceManager {

    public static final String KEY_APP_RUNNING = "app_running";
    public static final String KEY_TIME_DURATION = "time_duration";
    public static final String KEY_SECURITY_PHONE_NUMBER = "security_phone_number";
    public static final String KEY_SECURITY_CODE = "security_code";
    /**
     * Kept private so the count is reached only through getCallCount and setCallCount, which store
     * it as an int and not as a string.
     */
    private static final String KEY_CALL_COUNT = "call_count";
    private static final String PREFERENCES_NAME = "find_my_mobile";

    private SharedPreferences mPreferences;

    public SharedPreferenceManager(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The stored string, or "" when none is stored.
     */
    public String getFromSharedPreference(String key) {
        return mPreferences.getString(key, "");
    }

    public void setInSharedPreference(String key, String value) {
        // commit() writes synchronously before returning, so an instance created right afterwards
        // already sees the new value.
        mPreferences.edit().putString(key, value).commit();
    }

    public int getCallCount() {
        return mPreferences.getInt(KEY_CALL_COUNT, 0);
    }

    public void setCallCount(int count) {
        mPreferences.edit().putInt(KEY_CALL_COUNT, count).commit();
    }
}
