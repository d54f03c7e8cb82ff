/*
 * Exercises each screen under Robolectric through its visible text. find searches the view tree
 * depth-first for a label, click presses it and returns the activity it started, and idle and
 * idleMillis move the clock while frames are paused. Helpers set the installer to the Play Store
 * or drop the network so the store-only branches can run, and each test builds the activities it
 * needs from scratch.
 */
package com.app.findmymobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.beldevio.privacy.CustomView.PrivacyPolicyView;
import com.app.beldevio.privacy.PrivacyUtils;
import com.app.beldevio.privacy.ScreenAboutUsCommon;
import com.app.manager.SharedPreferenceManager;
import com.beldevio.findmyphone.R;
import com.infteh.comboseekbar.ComboSeekBar;
import com.ucweb.union.mediation.MediationAdView;
import com.welnero.ucunionsdk.UcUnionAdSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * The application id used for the installer setting and in every expected store and policy
     * URL.
     */
    static final String PACKAGE = "com.beldevio.findmymobile";

    public static View find(View view, String text) {
        // contentEquals compares characters with any CharSequence, spanned text included. The
        // first match in depth-first order wins, so of two equal labels the one earlier in the
        // tree is returned.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static Intent click(Activity activity, String text) {
        // getNextStartedActivity returns null when the click started no activity.
        find(activity.getWindow().getDecorView(), text).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    static void idle(int seconds) {
        // Converts to milliseconds as a long, so idle(4) runs 400 steps of 10 ms.
        idleMillis(seconds * 1000L);
    }

    /** With frames paused, views drawn hold the queue until the next step: step in 10 ms. */
    static void idleMillis(long millis) {
        // A length that is not a multiple of 10 rounds up: 15 ms runs steps at i = 0 and 10, that
        // is 20 ms.
        for (long i = 0; i < millis; i += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    static void installFromPlayStore() {
        // Common.isInstallFromPlayStore compares against this value, which turns on the store-only
        // branches.
        RuntimeEnvironment.getApplication().getPackageManager().setInstallerPackageName(PACKAGE, "com.android.vending");
    }

    static void disconnect() {
        Context app = RuntimeEnvironment.getApplication();
        // With no active network, Common.isInternetAvailable reports offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Infinite animations (the ripple) would otherwise move the clock on by themselves. */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void splashStoresDefaultsAndOpensHomeAfterFiveSeconds() {
        ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
        SplashScreen splash = controller.get();
        SharedPreferenceManager prefs = new SharedPreferenceManager(splash);
        // Setup alone stores the default duration of three minutes.
        assertEquals("3", prefs.getFromSharedPreference(SharedPreferenceManager.KEY_TIME_DURATION));
        // Back must not leave the splash early: nothing has started at 4 s, and home starts at 5
        // s.
        splash.onBackPressed();
        idle(4);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(1);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // After destroy, the pending runnable is no longer in the handler's queue.
        controller.destroy();
        assertFalse(splash.handle.hasCallbacks(splash.run));
    }

    @Test
    public void playStoreSplashOpensHomeWhenTheInterstitialClosesOrThreeSecondsAfterItFails() {
        // On a store install with a network, home opens within 100 ms, once the interstitial
        // closes.
        installFromPlayStore();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        idleMillis(100);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // Offline, the interstitial fails and home waits: nothing has started after 100 ms plus 2
        // s, and home opens one second later.
        disconnect();
        splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        idleMillis(100);
        idle(2);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(1);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeButtonsEachCallTheirHandler() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Two labels can lead to one screen: Settings and Call settings both open
        // ScreenSettingsCall, and Message and Email settings both open ScreenSettingsMsg.
        assertEquals(ScreenSettingsCall.class.getName(), click(home, "Settings").getComponent().getClassName());
        assertEquals(ScreenSettingsCall.class.getName(), click(home, "Call settings").getComponent().getClassName());
        assertEquals(ScreenSettingsMsg.class.getName(), click(home, "Message settings").getComponent().getClassName());
        assertEquals(ScreenSettingsMsg.class.getName(), click(home, "Email settings").getComponent().getClassName());
        Intent refer = click(home, "Refer a friend");
        assertEquals(Intent.ACTION_CHOOSER, refer.getAction());
        // The chooser wraps the share intent, whose text ends with the store link for PACKAGE.
        Intent share = refer.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=" + PACKAGE));
        assertEquals("market://search?q=pub:Example+Developer", click(home, "More apps").getDataString());
        assertEquals("http://play.google.com/store/apps/details?id=" + PACKAGE, click(home, "Rate us").getDataString());
        Intent about = click(home, "About us");
        assertEquals(ScreenAboutUsCommon.class.getName(), about.getComponent().getClassName());
        assertEquals(R.drawable.icon, about.getIntExtra(PrivacyUtils.Key_ABOUT_US_ICON, 0));
        // Without a store install, the banner stays hidden.
        assertEquals(View.GONE, home.findViewById(R.id.ad).getVisibility());
    }

    @Test
    public void referButtonBlinksOnlyWhileHomeIsResumed() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = controller.get();
        Button refer = home.findViewById(R.id.btnRefer);
        // While home is resumed, the refer button's text is dark orange at one second and back to
        // white at two.
        idle(1);
        assertEquals(home.getResources().getColor(R.color.dark_orange), refer.getCurrentTextColor());
        idle(1);
        assertEquals(home.getResources().getColor(R.color.white), refer.getCurrentTextColor());
        // After pause it stays white through three more seconds, so the blinking stops with the
        // pause.
        controller.pause();
        idle(3);
        assertEquals(home.getResources().getColor(R.color.white), refer.getCurrentTextColor());
    }

    @Test
    public void callSettingsSaveTheTrimmedNumberAndThePickedDuration() {
        SharedPreferenceManager prefs = new SharedPreferenceManager(RuntimeEnvironment.getApplication());
        prefs.setInSharedPreference(SharedPreferenceManager.KEY_TIME_DURATION, "3");
        ScreenSettingsCall screen = Robolectric.buildActivity(ScreenSettingsCall.class).setup().get();
        EditText phone = screen.findViewById(R.id.etPhone);
        ComboSeekBar duration = screen.findViewById(R.id.cbSeekBar);
        // Input of only whitespace is rejected with a toast, nothing is stored and the screen
        // stays open.
        phone.setText("  ");
        click(screen, "Save");
        assertEquals("Please enter valid phone number", ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs.getFromSharedPreference(SharedPreferenceManager.KEY_SECURITY_PHONE_NUMBER));
        assertFalse(screen.isFinishing());

        phone.setText("  555 0100 ");
        // Two right-key presses on the seek bar change the saved duration from "3" to "5", and a
        // reopened screen restores progress 2.
        duration.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        duration.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        click(screen, "Save");
        assertEquals("555 0100", prefs.getFromSharedPreference(SharedPreferenceManager.KEY_SECURITY_PHONE_NUMBER));
        assertEquals("5", prefs.getFromSharedPreference(SharedPreferenceManager.KEY_TIME_DURATION));
        assertTrue(screen.isFinishing());

        // A fresh screen reads back the saved number and duration.
        screen = Robolectric.buildActivity(ScreenSettingsCall.class).setup().get();
        assertEquals("555 0100", ((EditText) screen.findViewById(R.id.etPhone)).getText().toString());
        assertEquals(2, ((ComboSeekBar) screen.findViewById(R.id.cbSeekBar)).getProgress());
        click(screen, "Cancel");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void messageSettingsSaveTheTrimmedCode() {
        SharedPreferenceManager prefs = new SharedPreferenceManager(RuntimeEnvironment.getApplication());
        ScreenSettingsMsg screen = Robolectric.buildActivity(ScreenSettingsMsg.class).setup().get();
        EditText code = screen.findViewById(R.id.etCode);
        // Saving with an empty code shows a toast and keeps the screen open.
        click(screen, "Save");
        assertEquals("Please enter valid Code", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        code.setText(" 1234  ");
        click(screen, "Save");
        assertEquals("1234", prefs.getFromSharedPreference(SharedPreferenceManager.KEY_SECURITY_CODE));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aboutShowsVersionAndOpensPolicyAndFeedback() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent = click(home, "About us");
        // Built from the intent the home button started, so its extras apply.
        ScreenAboutUsCommon about = Robolectric.buildActivity(ScreenAboutUsCommon.class, intent).setup().get();
        assertEquals("Version 1.0.1", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        // Feedback stays hidden unless the extras ask for it.
        assertEquals(View.GONE, about.findViewById(R.id.txt_feedback).getVisibility());
        assertEquals("http://developer.example/privacypolicy/" + PACKAGE + "PrivacyPolicy.html", click(about, "Privacy Policy").getDataString());
        // Up on the toolbar (android.R.id.home) finishes the screen.
        about.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(about.isFinishing());

        Bundle extras = new Bundle();
        extras.putBoolean(PrivacyUtils.Key_ABOUT_US_SHOW_FEEDBACK, true);
        extras.putInt(PrivacyUtils.Key_ABOUT_US_TOOLBAR_COLOR, 0xFF00897B);
        // openAboutUsScreen starts the screen with these extras: feedback is shown and the colour
        // becomes the toolbar background.
        PrivacyUtils.openAboutUsScreen(home, extras);
        about = Robolectric.buildActivity(ScreenAboutUsCommon.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals(0xFF00897B, ((ColorDrawable) about.findViewById(R.id.main_toolbar).getBackground()).getColor());
        Intent mail = click(about, "Send us your Feedback");
        // Feedback opens a mail intent with the recipient and a subject that carries the version.
        assertEquals("feedback@developer.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Feedback Version - 1.0.1", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void backOnHomeOpensTheRateShareExitDialog() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Back on home shows DialogRateAlert and does not exit at once.
        home.onBackPressed();
        DialogRateAlert dialog = (DialogRateAlert) ShadowDialog.getLatestDialog();
        assertEquals(Intent.ACTION_CHOOSER, clickIn(dialog, R.id.llShare, home).getAction());
        assertEquals(home.getString(R.string.app_name), ((TextView) dialog.findViewById(R.id.tvTitleShare)).getText().toString());
        assertEquals("market://details?id=" + PACKAGE, clickIn(dialog, R.id.llRateUs, home).getDataString());
        // Opened from home, the dialog shows its exit button, and exit finishes the activity.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.llExitButton).getVisibility());
        dialog.findViewById(R.id.llExit).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void dialogSharesToWhatsAppAndRatesOnTheWebWithoutAStore() {
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo whatsApp = new PackageInfo();
        // With this package installed, share targets it directly and no chooser appears.
        whatsApp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        // With an https browser registered and checkActivities(true), no activity handles the
        // market link, so rate falls back to the web store URL.
        ComponentName browser = new ComponentName("com.example.browser", "Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        ScreenSettingsMsg screen = Robolectric.buildActivity(ScreenSettingsMsg.class).setup().get();
        DialogRateAlert dialog = new DialogRateAlert(screen);
        dialog.show();
        assertEquals("com.whatsapp", clickIn(dialog, R.id.llShare, screen).getPackage());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertEquals("https://play.google.com/store/apps/details?id=" + PACKAGE, clickIn(dialog, R.id.llRateUs, screen).getDataString());
        // Opened from another screen, the exit button is hidden, and exit does not finish that
        // screen.
        assertEquals(View.GONE, dialog.findViewById(R.id.llExitButton).getVisibility());
        dialog.findViewById(R.id.llExit).performClick();
        assertFalse(screen.isFinishing());
    }

    static Intent clickIn(DialogRateAlert dialog, int id, Activity activity) {
        // Like click, but presses a dialog row by view id and returns what the activity started.
        dialog.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void playStoreAdsShowTheBannerAndCloseSettingsAfterTheInterstitial() {
        // On a store install with a network, the banner becomes visible on home.
        installFromPlayStore();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleMillis(100);
        assertEquals(View.VISIBLE, home.findViewById(R.id.ad).getVisibility());
        ScreenSettingsMsg screen = Robolectric.buildActivity(ScreenSettingsMsg.class).setup().get();
        idleMillis(100);
        ((EditText) screen.findViewById(R.id.etCode)).setText("1234");
        // With the interstitial branch active, saving still finishes the settings screen.
        click(screen, "Save");
        assertTrue(screen.isFinishing());

        // Checks the ad SDK directly: loading into a bare layout and then pausing still adds a
        // MediationAdView child within 100 ms.
        UcUnionAdSdk ucAds = new UcUnionAdSdk(home);
        LinearLayout layout = new LinearLayout(home);
        ucAds.loadAds(false, true, true, false, true, layout, "traffic", "banner", "interstitial");
        ucAds.onUcAdPause();
        idleMillis(100);
        assertTrue(layout.getChildAt(0) instanceof MediationAdView);
    }

    @Test
    public void privacyPolicyViewShowsTheUnderlinedLinkAndOpensThePolicy() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        PrivacyPolicyView view = new PrivacyPolicyView(home);
        TextView link = (TextView) find(view, "Privacy Policy");
        // The link text carries exactly one underline span, and clicking it opens the policy URL.
        assertEquals(1, ((Spanned) link.getText()).getSpans(0, link.length(), UnderlineSpan.class).length);
        link.performClick();
        assertEquals("http://developer.example/privacypolicy/" + PACKAGE + "PrivacyPolicy.html",
                shadowOf(home).getNextStartedActivity().getDataString());
    }
}
