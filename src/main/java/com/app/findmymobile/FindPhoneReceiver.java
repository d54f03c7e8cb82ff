package com.app.findmymobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.app.manager.SharedPreferenceManager;

/**
 * Opens the alert on a second call from the security phone number within the stored duration, or
 * on an SMS whose text is the security code.
 */
public class FindPhoneReceiver extends BroadcastReceiver {
	final String APP_TAG = "FindPhoneReceiver";
	static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(APP_TAG, "receive " + intent.getAction() + ".");
		SharedPreferenceManager sharedPref = new SharedPreferenceManager(context);
		if (SMS_RECEIVED.equals(intent.getAction())) {
			String securityCode = sharedPref.getFromSharedPreference(SharedPreferenceManager.KEY_SECURITY_CODE);
			Object[] pdus = (Object[]) intent.getSerializableExtra("pdus");
			for (int i = 0; pdus != null && i < pdus.length; i++) {
				String body = SmsMessage.createFromPdu((byte[]) pdus[i]).getMessageBody();
				if (!TextUtils.isEmpty(securityCode) && body != null && securityCode.equals(body.trim())) {
					openAlert(context);
				}
			}
		} else if (TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
			String securityNumber = sharedPref.getFromSharedPreference(SharedPreferenceManager.KEY_SECURITY_PHONE_NUMBER);
			// Newer phones send RINGING twice, the number only in the second (READ_CALL_LOG).
			String caller = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
			if (!TextUtils.isEmpty(securityNumber) && caller != null && PhoneNumberUtils.compare(securityNumber, caller)) {
				int callCount = sharedPref.getCallCount() + 1;
				sharedPref.setCallCount(callCount);
				// The first call starts the window; CallTimerService sets the count back to 0 when it ends.
				if (callCount == 1) {
					context.startService(new Intent(context, CallTimerService.class));
				} else {
					openAlert(context);
				}
			}
		}
	}

	private void openAlert(Context context) {
		Intent alert = new Intent(context, AlertActivity.class);
		alert.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(alert);
	}
}
