/*
 * Full-screen alert that wakes the device, bypasses the lock screen, starts PlayerService and a
 * ripple animation, and closes itself after a timeout. Closing, by button or timer, stops the
 * alert sound and shows the rate dialog, whose dismissal finishes the activity. onDestroy releases
 * the wake lock, restores the keyguard and stops the alert again.
 */
package com.app.findmymobile;

import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;

import com.app.manager.SharedPreferenceManager;
import com.beldevio.findmyphone.R;
import com.skyfishjy.library.RippleBackground;

public class AlertActivity extends BaseActivity {

	PowerManager.WakeLock wakeLock;
	KeyguardManager.KeyguardLock mKeyLock;
	SharedPreferenceManager sharedPref;
	private RippleBackground rippleBackground;
	// Time before the alert closes by itself, in milliseconds
	int interval = 60000;
	// Define handle
	Handler handle = new Handler();
	// Define runnable thread
	Runnable run = new Runnable() {
		// Fires after interval through the delayed chain in onCreate; passing null works because
		// onCloseBtnClick does not use its view.
		@Override
		public void run() {
			onCloseBtnClick(null);
		}
	};

	@Override
	protected void onPause() {
		Log.i("Pause called", "onPause called");
		super.onPause();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.screen_alert);

		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		mKeyLock = keyguardManager.newKeyguardLock("MyKeyguardLock");
		// Lets the alert show without unlocking the device; onDestroy locks it again.
		mKeyLock.disableKeyguard();

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The flags turn the screen fully on at once and keep it on briefly after release; the
		// lock is held until onDestroy.
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MyWakeLock");

		wakeLock.acquire();
		sharedPref = new SharedPreferenceManager(AlertActivity.this);
		// Resets the stored call count and stops the call timer's tracking, if that service is
		// running, before marking the app as running.
		sharedPref.setCallCount(0);
		if (CallTimerService.mService != null)
			CallTimerService.mService.stopTimeTraker();

		sharedPref.setInSharedPreference(SharedPreferenceManager.KEY_APP_RUNNING, "1");

		startService(new Intent(this, PlayerService.class));

		rippleBackground = (RippleBackground) findViewById(R.id.content);
		// The ripple starts 500 ms after creation and the auto-close is scheduled from there, so
		// the alert closes about 60.5 s after onCreate.
		handle.postDelayed(new Runnable() {
			@Override
			public void run() {
				rippleBackground.startRippleAnimation();
				handle.postDelayed(run, interval);
			}
		}, 500);
		callReferrer();
	}

	@Override
	public void onBackPressed() {

	}

	@Override
	protected void onDestroy() {
		try {
			// Release errors are swallowed so the keyguard is still restored and the callbacks
			// still cleared.
			wakeLock.release();
		} catch (Exception ex) {
		}
		mKeyLock.reenableKeyguard();
		// Neither the ripple start nor the auto-close may run on the destroyed alert.
		handle.removeCallbacksAndMessages(null);
		PlayerService.mService.stopAlert();
		super.onDestroy();
	}

	public void onCloseBtnClick(View v) {
		PlayerService.mService.stopAlert();
		rippleBackground.stopRippleAnimation();
		// Removing the pending auto-close keeps it from opening a second rate dialog after a
		// manual close.
		handle.removeCallbacks(run);

		final DialogRateAlert customDialog = new DialogRateAlert(this);
		customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		customDialog.show();
		customDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				dialog.cancel();
				finish();
			}
		});
	}

	/**
	 * Tries the Play Store app's details page first and falls back to the web listing when no
	 * activity handles the market URI.
	 */
	public static void rateMyApp(Context context) {
		final String appPackageName = context.getPackageName();
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
		} catch (ActivityNotFoundException anfe) {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
		}
	}

}
