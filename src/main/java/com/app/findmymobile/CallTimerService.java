package com.app.findmymobile;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.app.manager.SharedPreferenceManager;

/**
 * Times the window for a second call: after the stored duration (minutes) it sets the call count
 * back to 0 and stops itself. mService is set while it runs and null otherwise.
 */
public class CallTimerService extends Service {

    public static CallTimerService mService;
    Handler handler = new Handler();
    Runnable timeUp = new Runnable() {
        @Override
        public void run() {
            new SharedPreferenceManager(CallTimerService.this).setCallCount(0);
            stopTimeTraker();
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mService = this;
        String duration = new SharedPreferenceManager(this).getFromSharedPreference(SharedPreferenceManager.KEY_TIME_DURATION);
        handler.removeCallbacks(timeUp);
        handler.postDelayed(timeUp, Long.parseLong(duration) * 60 * 1000);
        return START_NOT_STICKY;
    }

    public void stopTimeTraker() {
        handler.removeCallbacks(timeUp);
        mService = null;
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
