/*
 * Bundle keys and a launcher for the shared about screen: callers fill a Bundle using these keys,
 * and openAboutUsScreen passes it as that screen's intent extras.
 */
package com.app.beldevio.privacy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class PrivacyUtils {
	public static String Key_ABOUT_US_ICON = "ICON";
	public static String Key_ABOUT_US_SHOW_FEEDBACK = "SHOW_FEEDBACK";
	public static String Key_ABOUT_US_TOOLBAR_COLOR = "TOOLBAR_COLOR";
	
	public static void openAboutUsScreen(Context context,Bundle bundle) {
		Intent i = new Intent(context, ScreenAboutUsCommon.class);
		i.putExtras(bundle);
		context.startActivity(i);
	}
}
