/*
 * Home screen of the app. On creation it stops any running call timer through CallTimerService's
 * static instance, resets the stored call count to 0 and loads ads. While resumed it runs a ripple
 * animation and a self-repeating runnable that blinks the refer button, and onPause tears both
 * down. The click handlers open the call or message settings screens, share a recommendation, open
 * the store page or the about screen. Back shows a rating dialog instead of leaving.
 */
package com.app.findmymobile;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.app.beldevio.privacy.PrivacyUtils;
import com.app.manager.SharedPreferenceManager;
import com.beldevio.findmyphone.R;
import com.skyfishjy.library.RippleBackground;

public class MainActivity extends BaseActivity {
    SharedPreferenceManager sharedPref; 
    DialogRateAlert customDialog;
    /**
     * Blink phase for runShareButton: 0 means the next run paints the text orange, 1 means the
     * next run paints it white.
     */
    int selected=0;
    /**
     * One handler carries both the delayed ripple start and the blink chain, so onPause can cancel
     * the blink through it.
     */
    Handler handler=new Handler();
    RippleBackground rippleBackground;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.main_screen);
     
        // The guard skips the stop when no service instance is held in the static field.
        if (CallTimerService.mService != null) {
            CallTimerService.mService.stopTimeTraker();
        }
        //set first time call counter to initially 0.
        sharedPref = new SharedPreferenceManager(this);
        sharedPref.setCallCount(0);
        
        loadAds();
        
    }
    
    
    @Override
    protected void onResume() {
        // The view is looked up on every resume and kept in the field because onPause needs it to
        // stop the animation.
        rippleBackground=(RippleBackground)findViewById(R.id.content);
        // The ripple starts 500 ms after resume and the blink chain 1000 ms after it; the two
        // delays do not depend on each other.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
              rippleBackground.startRippleAnimation();
            }
          }, 500);
        handler.postDelayed(runShareButton, 1000);
        super.onResume();
    }
    
    @Override
    protected void onPause() {
        rippleBackground.stopRippleAnimation();
        // The blink runnable reposts itself, so removing its callbacks here is what ends the
        // chain. Without it, each resume would add another chain and the colour would flip more
        // than once a second.
        handler.removeCallbacks(runShareButton);
        super.onPause();
    }
    
    // Blinks the refer button text between two colours every second.
    Runnable runShareButton=new Runnable() {
        
        @Override
        public void run() {
            Button btnRefer = (Button) findViewById(R.id.btnRefer);
            // Each run flips selected, so the text is orange for one second and then white for
            // one, a two-second cycle.
            if(selected==0){
                btnRefer.setTextColor(getResources().getColor(R.color.dark_orange));
                selected=1;
            }else{
                btnRefer.setTextColor(getResources().getColor(com.app.beldevio.privacy.R.color.white));
                selected=0;
            }

            // Reposting from inside run keeps the blink going until onPause removes it.
            handler.postDelayed(this, 1000);    
        }
    };
    
    /**
     * Opens the same call settings screen as onCallSettingClick.
     */
    public void onSettingClick(View v) {
        Intent intent = new Intent(MainActivity.this, ScreenSettingsCall.class);
        startActivity(intent);
    }
    
    public void onMessageSettingClick(View v) {
        Intent intent = new Intent(MainActivity.this, ScreenSettingsMsg.class);
        startActivity(intent);
    }
    
    public void onCallSettingClick(View v) {
        Intent intent = new Intent(MainActivity.this, ScreenSettingsCall.class);
        startActivity(intent);
    }
    
    public void onEmailSettingClick(View v) {
        Intent intent = new Intent(MainActivity.this, ScreenSettingsMsg.class);
        startActivity(intent);
    }
    
    public void onReferClick(View view) {
        
        String share_message = getShareText(MainActivity.this);
        // Checks the fixed package name through appInstalledOrNot. When it is found, the share
        // goes straight to that package; otherwise a system chooser lets the user pick a target.
        boolean isWhatsAppInstalled = MainActivity.appInstalledOrNot(MainActivity.this, "com.whatsapp");
        if (isWhatsAppInstalled) {
            Intent sendIntent = new Intent("android.intent.action.SEND");
            sendIntent.setType("text/plain");
            sendIntent.setPackage("com.whatsapp");
            sendIntent.putExtra(Intent.EXTRA_TEXT, share_message);
            // If the package is present but cannot handle the send, the exception is swallowed and
            // nothing is shown.
            try {
                startActivity(sendIntent);
            } catch (ActivityNotFoundException ex) {
            }
        } else {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            // The chooser path also sets the app name as subject, which the direct path leaves
            // out.
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
                    getString(com.mivavik.referrersdk.R.string.app_name));
            sharingIntent.putExtra(Intent.EXTRA_TEXT, share_message);
            startActivity(Intent.createChooser(sharingIntent, "Share with"));
        }
    }
    
    public static String getShareText(Context cnt) {
        // Builds the recommendation text, then a blank line and the store listing address for this
        // app's own package name, so the link follows whichever build is running.
        String share_message = "Your Friend recommended to use \'" + cnt.getString(com.mivavik.referrersdk.R.string.app_name)
                + "\' app. It's very useful app. Find app on this link.";
        share_message += "\n\nhttps://play.google.com/store/apps/details?id=" + cnt.getPackageName();
        
        return share_message;
        
    }
    
    /**
     * True only when getPackageInfo finds packageName.
     */
    public static boolean appInstalledOrNot(Context cnt, String packageName) {
        PackageManager pm = cnt.getPackageManager();
        boolean app_installed = false;
        try {
            // The returned info is discarded; only whether the lookup throws NameNotFoundException
            // decides the result.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }
    
    public void onMoreAppsClick(View v) {
        redirectToMyAppListScreen(this);
    }
    
    public void onRateUsClick(View v) {
        Intent goMarket = new Intent(Intent.ACTION_VIEW);
        // Removes every occurrence of ".ninegame" from the package name, so for example
        // "x.y.ninegame" opens the listing for "x.y"; names without it are unchanged.
        String pkgNameForProduction = getPackageName().replace(".ninegame", "");
        goMarket.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + pkgNameForProduction));
        startActivity(goMarket);
    }
    
    public void onAboutUsClick(View v) {
        Bundle aboutUsBundle = new Bundle();
        aboutUsBundle.putInt(PrivacyUtils.Key_ABOUT_US_ICON, R.drawable.icon);
        aboutUsBundle.putBoolean(PrivacyUtils.Key_ABOUT_US_SHOW_FEEDBACK, false);
        PrivacyUtils.openAboutUsScreen(this, aboutUsBundle);
    }
    
    @Override
    public void onBackPressed() {
        // Back never finishes the activity directly. It builds a new rate dialog, calls
        // setExitButton on it and gives it a transparent window background so only the dialog's
        // own layout shows.
        customDialog = new DialogRateAlert(this);
        customDialog.setExitButton();
        customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        customDialog.show();
        // Clearing the field on dismiss drops the reference to the closed dialog; the next Back
        // press builds a new one.
        customDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            
            @Override
            public void onDismiss(DialogInterface dialog) {
                customDialog = null;
            }
        });
    }
    
    public void rateMyApp(Context cnt) {
        final String appPackageName = cnt.getPackageName();
        try {
            // Tries the market scheme first, which needs an installed store app to handle it. If
            // none can, ActivityNotFoundException falls back to the web listing over https.
            cnt.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            cnt.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }
    
}
