/*
 * Broadcast receiver that only logs the broadcast and shows a short toast with the app name taken
 * from the referrer SDK's resources; it starts no service or activity.
 */
package com.app.findmymobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.mivavik.referrersdk.R;

public class BootCompletedReceiver extends BroadcastReceiver {
	final String APP_TAG = "BootCompletedReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(APP_TAG, "receive " + APP_TAG + ".");
		//Adding toast for restarting app
		Toast.makeText(context, context.getString(R.string.app_name)+" App Restarted",
				Toast.LENGTH_SHORT).show();
	}
}
