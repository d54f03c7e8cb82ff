/*
 * Base activity that picks the ad network from how the app was installed. Play Store installs get
 * AdMob banners and interstitials; otherwise packages whose name contains "ninegame" get
 * UcUnionAdSdk ads, and the rest get none. The install check runs once in onCreate, and loadAds,
 * loadInterstitialAd and displayInterstitialAd all read it. loadAds needs a layout holding the ad
 * view, so it runs after setContentView. The class also colours the status bar, opens the
 * publisher's store listing and submits referrer data.
 */
package com.app.findmymobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.app.findmymobile.utils.Common;
import com.mivavik.referrersdk.SubmitReferrer;
import com.beldevio.findmyphone.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.welnero.ucunionsdk.UcUnionAdSdk;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class BaseActivity extends Activity {

    /**
     * When true, ad requests register this device as a test device.
     */
    public boolean IS_DEBUG = false;

    protected InterstitialAd interstitial;
    protected UcUnionAdSdk ucAds;
    /**
     * Checked when an interstitial closes: if it is a call or message settings screen, that screen
     * is finished.
     */
    protected Activity act;
    public boolean isFromGooglePlayStore = false;

    /**
     * These ids and isFirstBanner are passed to UcUnionAdSdk.loadAds; subclasses can assign their
     * own values.
     */
    protected String bannerTrafficId = "YOUR_BANNER_TRAFFIC_ID";
    protected String bannerPubId = "YOUR_BANNER_PUB_ID";
    protected String intertitialPubId = "YOUR_INTERSTITIAL_PUB_ID";
    protected boolean isFirstBanner = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isFromGooglePlayStore = Common.isInstallFromPlayStore(this);
        // Status bar colouring needs API 21, and the flag must be set for setStatusBarColor to
        // take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorAccent));
        }

        super.onCreate(savedInstanceState);
    }

    protected void loadAds() {
        final AdView adView = (AdView) findViewById(R.id.ad);
        // Ads are requested only when online and installed from the Play Store; otherwise the
        // banner stays hidden.
        if (Common.isInternetAvailable(this) && isFromGooglePlayStore) {

            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            if (IS_DEBUG) {
                String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                // The test device id is the uppercase hex MD5 of ANDROID_ID.
                String deviceId = md5(android_id).toUpperCase();
                adRequestBuilder.addTestDevice(deviceId);
            }
            AdRequest adRequest = adRequestBuilder.build();

            adView.loadAd(adRequest);
            // The view stays hidden until onAdLoaded shows it, so a failed request leaves no empty
            // slot.
            adView.setVisibility(View.GONE);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);
                    super.onAdLoaded();
                }
            });

        } else {
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the publisher's app list in the Play Store app.
     */
    public static void redirectToMyAppListScreen(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://search?q=pub:Example+Developer"));
            context.startActivity(intent);
        } catch (Exception e) {
            // Falls back to the web store when the Play Store app is missing.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://play.google.com/store/search?q=pub:Example+Developer"));
            context.startActivity(intent);
        }
    }

    protected void loadInterstitialAd(int adStringId) {
        if (isFromGooglePlayStore) {
            interstitial = new InterstitialAd(this);
            interstitial.setAdUnitId(getString(adStringId));
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            if (IS_DEBUG) {
                String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                String deviceId = md5(android_id).toUpperCase();
                adRequestBuilder.addTestDevice(deviceId);
            }
            AdRequest adRequest = adRequestBuilder.build();

            // Load ads into Interstitial Ads
            interstitial.loadAd(adRequest);

            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                }

                @Override
                public void onAdClosed() {
                    // Closing the ad also closes the settings screen that showed it, when act
                    // points to one.
                    if (act != null && ((act instanceof ScreenSettingsCall) || (act instanceof ScreenSettingsMsg))) {
                        act.finish();
                    }
                    super.onAdClosed();
                }
            });
        } else {
            // Non-Play installs get UC ads only for package names containing "ninegame"; the SDK
            // object is created once and reused.
            if (getPackageName().contains("ninegame")) {
                final LinearLayout layout = (LinearLayout) findViewById(R.id.AdContainer1);
                if (ucAds == null) {
                    ucAds = new UcUnionAdSdk(this);
                }

                boolean needToShowBanner = false;
                // A banner is requested only when the layout has the AdContainer1 slot.
                if (null != layout) {
                    needToShowBanner = true;
                }

                Log.i("isFirstBannerAd", "BaseActivity isFirstBanner:" + isFirstBanner + " :: bannerTrafficId:" + bannerTrafficId + " :: bannerPubId:" + bannerPubId + " :: intertitialPubId:" + intertitialPubId);

                ucAds.loadAds(isFirstBanner, needToShowBanner, true, false, true, layout, bannerTrafficId, bannerPubId, intertitialPubId);
            }
        }
    }

    protected void displayInterstitialAd() {
        if (isFinishing()) {
            return;
        }
        // A loaded AdMob interstitial wins; otherwise the UC interstitial is shown if that SDK was
        // set up, and if neither applies nothing is shown.
        if (interstitial != null && interstitial.isLoaded() && isFromGooglePlayStore) {
            interstitial.show();
        } else if (ucAds != null) {
            ucAds.showUcInterstitialAd();
        }
    }

    /**
     * Hex-encodes the MD5 digest as 32 lowercase characters, and returns an empty string if MD5 is
     * unavailable.
     */
    public String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance(MD5);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // The mask maps a negative byte into 0-255, e.g. -1 becomes 255 and gives "ff"
                // rather than "ffffffff".
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                // toHexString drops a leading zero, e.g. 0x0A gives "a", so it is padded to "0a"
                // to keep two characters per byte.
                if (h.length() < 2) {
                    hexString.append('0');
                }
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Hands the install referrer to the referrer SDK; AlertActivity calls this at the end of
     * onCreate.
     */
    protected void callReferrer() {
        SubmitReferrer submit = new SubmitReferrer(this);
        submit.submitReferrer();
    }
}
