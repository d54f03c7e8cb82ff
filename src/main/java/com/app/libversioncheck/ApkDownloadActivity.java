/*
 * Starts an update check for this app's own package when a button is clicked, with the download
 * notification hidden ("0") and the install dialog shown ("1").
 */
package com.app.libversioncheck;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class ApkDownloadActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	
	public void onBtnClick(View v)
	{
		VersionCheck.CheckVersion(this,getPackageName(),"0","1");
	}
	

}
