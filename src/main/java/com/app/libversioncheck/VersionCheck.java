package com.app.libversioncheck;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;

/**
 * Static entry point and shared UI state for the update service. CheckVersion records the calling
 * activity in act and starts ApkVerionCheckAndInstall with the app's version and label. The
 * service calls startLoader, updateLoaderPercentage, displayErrorMsg and stopLoader from the main
 * thread while it polls a forced download.
 */
public class VersionCheck 
{
	public static Context context;
	public static Activity act;
	public static KProgressHUD hud ;

	// needToDisplayInstallDialog = 1 - display download-finish dialog, 0 - not now..
	// NeedToDisplayDownload = 1 - display download notification, 0 - No Need
	public static void CheckVersion(Activity tempAct, String packageName, String needToDisplayNotification , String needToDisplayInstallDialog) 
	{
		// Skips the request while a running service instance reports an active download.
		if ( ApkVerionCheckAndInstall.apkVerionCheckService != null && ApkVerionCheckAndInstall.apkVerionCheckService.isDownloading )
		{
			Log.i("VerionCheck", "Please wait... Already Downloading..");
		}
		else
		{
			act = tempAct;
			
			try
			{
				// A package that is not installed throws here; the exception is swallowed and no
				// service starts.
				PackageInfo pInfo = act.getPackageManager().getPackageInfo(packageName, 0);
				String appName = pInfo.applicationInfo.loadLabel(act.getPackageManager()).toString();
				String appVersion = pInfo.versionName;
				int versionCode = pInfo.versionCode;
				
				// The service is started only when both the label and the version name are
				// non-empty.
				if (  !TextUtils.isEmpty(appName) && !TextUtils.isEmpty(appVersion) )
				{
					Intent serviceIntent = new Intent(act, ApkVerionCheckAndInstall.class);
					serviceIntent.putExtra("version", appVersion);
					serviceIntent.putExtra("pckageName", packageName);
					serviceIntent.putExtra("appName", appName);
					serviceIntent.putExtra("NeedToDisplayDownload", needToDisplayNotification);
					serviceIntent.putExtra("needToDisplayInstallDialog", needToDisplayInstallDialog);
					act.startService(serviceIntent);
				}
			}
			catch(Exception ex)
			{
				// do nothing...
			}
		}
	}
	
	public static void startLoader(Context context)
	{
		// The HUD is built on act rather than the given context; with no activity, hud stays null,
		// updateLoaderPercentage does nothing, and the next poll tries again.
		if ( act == null )
			hud = null;
		else
		{
			hud = KProgressHUD.create(act)
					.setStyle(KProgressHUD.Style.PIE_DETERMINATE)
					.setWindowColor(Color.parseColor("#44000000"))
		             .setDimAmount(0.5f)
		             .setLabel("Please wait...");
			// A maximum of 100 matches the 0 to 100 percentages from checkPercentage.
			hud.setMaxProgress(100);
			hud.show();
		}
	}
	
	public static void updateLoaderPercentage( int percentage)
	{
		if( hud != null )
			hud.setProgress(percentage);
	}
	
	public static void displayErrorMsg()
	{
		stopLoader();
		if ( act != null )
			Toast.makeText(act, "Error in Downloading...", Toast.LENGTH_SHORT).show();
	}
	
	public static void stopLoader()
	{
		if ( hud != null )
		{
			hud.dismiss();
			// Cleared so that a later poll builds a fresh HUD.
			hud = null;
		}
	}
}
