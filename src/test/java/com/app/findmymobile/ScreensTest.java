package com.app.findmymobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.app.manager.SharedPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void splashStoresDefaultsAndOpensHomeAfterFiveSeconds() {
        SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
        SharedPreferenceManager prefs = new SharedPreferenceManager(splash);
        assertEquals("3", prefs.getFromSharedPreference(SharedPreferenceManager.KEY_TIME_DURATION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
