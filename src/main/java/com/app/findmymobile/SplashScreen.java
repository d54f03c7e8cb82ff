/*
 * Launch screen. It runs a version check, stops any call timer, writes a default time duration of
 * "3" when none is stored and resets the call count to 0. It then starts three animations: a
 * pulsing alert image, a ripple background and a Titanic text effect. When isFromGooglePlayStore
 * holds, it loads an interstitial and moves to MainActivity once the ad closes, or 3 seconds after
 * it fails to load; otherwise it moves on after 5 seconds. Back is ignored, and onDestroy cancels
 * the pulse.
 */
package com.app.findmymobile;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.app.libversioncheck.VersionCheck;
import com.app.manager.SharedPreferenceManager;
import com.beldevio.findmyphone.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.nineoldandroids.animation.ObjectAnimator;
import com.romainpiel.titanic.library.Titanic;
import com.romainpiel.titanic.library.TitanicTextView;
import com.skyfishjy.library.RippleBackground;

public class SplashScreen extends BaseActivity implements TitanicTextView.AnimationSetupCallback {

    SharedPreferenceManager sharedPref;
    ImageView iv_alert;
    Handler handler = new Handler();
    private ObjectAnimator scaleYAnimation;
    private ObjectAnimator scaleXAnimation;
    /**
     * Length in ms of one pulse and also the gap before the next run, so pulses follow each other
     * back to back.
     */
    int delay = 1000;

    /**
     * Kept apart from handler: handle carries only the pulse, which is the one onDestroy cancels.
     */
    Handler handle = new Handler();

    // Pulses the alert image and reschedules itself.
    Runnable run = new Runnable() {

        @Override
        public void run() {
            // Made visible here because onCreate hides it until the first pulse.
            iv_alert.setVisibility(View.VISIBLE);
            // Each axis goes 1 to 2 to 1 over delay, so the image doubles in size mid-pulse and is
            // back to normal size when the next run starts.
            scaleYAnimation = ObjectAnimator.ofFloat(iv_alert, "scaleY", 1.0f, 2f, 1.0f);
            scaleYAnimation.setDuration(delay);

            scaleXAnimation = ObjectAnimator.ofFloat(iv_alert, "scaleX", 1.0f, 2f, 1.0f);
            scaleXAnimation.setDuration(delay);

            scaleYAnimation.start();
            scaleXAnimation.start();

            handle.postDelayed(this, delay);

        }
    };

    @SuppressLint("NewApi") @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_main);
        // setStatusBarColor exists from API 21. The flag lets the window draw the status bar
        // background so the colour takes effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorAccent));
        }

        // Check for version update.
        VersionCheck.CheckVersion(this, getPackageName(), "0", "1");

        // Stop any running call timer service.
        if (CallTimerService.mService != null) {
            CallTimerService.mService.stopTimeTraker();
        }

        sharedPref = new SharedPreferenceManager(this);

        // set default time duration
        String timeDuration = sharedPref.getFromSharedPreference(SharedPreferenceManager.KEY_TIME_DURATION);
        // Only a missing or empty value is replaced, so a duration chosen in ScreenSettingsCall
        // survives relaunches. "3" is the first label offered there.
        if (timeDuration == null || timeDuration.equals("")) {
            sharedPref.setInSharedPreference(SharedPreferenceManager.KEY_TIME_DURATION, "3");
        }
        // set first time call counter to initially 0.
        sharedPref.setCallCount(0);
        sharedPref.getFromSharedPreference(SharedPreferenceManager.KEY_SECURITY_CODE);

        // Set alert image visibility.
        iv_alert = (ImageView) findViewById(R.id.iv_alert);
        iv_alert.setVisibility(View.GONE);

        // The pulse first fires after 3000 ms and then repeats every delay.
        handle.postDelayed(run, 3000);

        // Start the ripple animation.
        final RippleBackground rippleBackground = (RippleBackground) findViewById(R.id.content);
        Handler rippleAnimationHandler=new Handler();
        rippleAnimationHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
              rippleBackground.startRippleAnimation();
            }
          }, 500);

        TitanicTextView tv = (TitanicTextView) findViewById(R.id.my_text_view);

        // animate
        tv.setAnimationSetupCallback(this);

        Titanic titanic = new Titanic();
        titanic.start(tv);

        // Move next after delay.
        if (isFromGooglePlayStore) {
            final InterstitialAd interstitial = new InterstitialAd(this);
            interstitial.setAdUnitId(getString(R.string.AdMobSettingScreen_interstitial));
            AdRequest.Builder builder = new AdRequest.Builder();
            // In debug builds, the md5 of the device's ANDROID_ID, upper-cased, is added as a test
            // device for the request.
            if (IS_DEBUG) {
                String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                String deviceId = md5(android_id).toUpperCase();
                builder.addTestDevice(deviceId);
            }
            AdRequest adRequest = builder.build();
            interstitial.loadAd(adRequest);
            interstitial.setAdListener(new AdListener() {
                
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The ad is shown as soon as it loads, and navigation then waits for
                    // onAdClosed.
                    interstitial.show();
                }
                
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // On failure, the same hand-off as onAdClosed runs after 3000 ms.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            rippleBackground.stopRippleAnimation();
                            Intent intent = new Intent(SplashScreen.this, MainActivity.class);
                            startActivity(intent);
                            // finish removes the splash from the back stack, so Back from
                            // MainActivity does not return here.
                            SplashScreen.this.finish();
                        }
                    }, 3000);
                    super.onAdFailedToLoad(errorCode);
                    
                }
                
                @Override
                public void onAdClosed() {          
                    rippleBackground.stopRippleAnimation();
                    Intent intent = new Intent(SplashScreen.this, MainActivity.class);
                    startActivity(intent);
                    SplashScreen.this.finish();
                    super.onAdClosed();
                }
            });
        } else {
            // Without the ad path, the splash always lasts 5000 ms before the hand-off.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    rippleBackground.stopRippleAnimation();
                    Intent intent = new Intent(SplashScreen.this, MainActivity.class);
                    startActivity(intent);
                    SplashScreen.this.finish();
                }
            }, 5000);
        }
    }

    /**
     * Stops the pulse, which would otherwise repost itself after the splash has gone.
     */
    @Override
    protected void onDestroy() {
        handle.removeCallbacks(run);
        super.onDestroy();
    }

    /**
     * The empty body swallows Back, so the splash cannot be left before the hand-off.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onSetupAnimation(TitanicTextView titanicTextView) {
    }
}
