/*
 * Wraps a mediation ad SDK for one Activity. loadAds builds a banner request, an interstitial
 * request, or both, and each listener shows its ad when loading finishes if the Activity is still
 * alive. The banner replaces whatever the caller's layout held. The interstitial is shown
 * automatically only when needToShowAd is true; otherwise showUcInterstitialAd can show it later.
 * An optional progress dialog covers interstitial loading and is dismissed when the ad loads or
 * the request fails to build. stopUcAdLoading, which also runs on pause, halts only the
 * interstitial.
 */
package com.welnero.ucunionsdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ucweb.union.mediation.MediationAdListener;
import com.ucweb.union.mediation.MediationAdRequest;
import com.ucweb.union.mediation.MediationAdRequestException;
import com.ucweb.union.mediation.MediationAdView;
import com.ucweb.union.mediation.MediationInterstitial;

public class UcUnionAdSdk {
    private MediationAdView mAdView;
    /**
     * Null until loadAds runs with needToShowInterstitial set.
     */
    private MediationInterstitial mInterstitial;
    private MediationAdRequest mBannerRequest,mInterstitialRequest;
    private ProgressDialog pd;

    private Activity act;

    /**
     * Hold the flags from the last loadAds call; nothing in this class reads them back.
     */
    boolean needToShowBanner, needToShowInterstitial;

    public UcUnionAdSdk(Activity act){
        this.act = act;
    }
    public void onUcAdPause(){
        stopUcAdLoading();
    }

    /**
     * Before any interstitial exists mInterstitial is null, and the resulting exception is
     * swallowed, so calling this before loadAds has no effect.
     */
    public void stopUcAdLoading(){
        try {
            mInterstitial.stopLoading();

        }catch(Exception|Error e){

        }


    }

    /**
     * isFirstBannerAd chooses the banner id: bannerTrafficId when true, bannerPubId otherwise.
     * needToShowPd matters only when an interstitial is requested.
     */
    public void loadAds(boolean isFirstBannerAd, boolean needToShowBanner, boolean needToShowInterstitial , boolean needToShowPd, final boolean needToShowAd, final LinearLayout layout, String bannerTrafficId, String bannerPubId, String intertitialPubId){
        Log.i("isFirstBannerAd",
                "BaseActivity bannerTrafficId:"+bannerTrafficId+" :: bannerPubId:"+bannerPubId + " :: intertitialPubId:"+intertitialPubId);
        this.needToShowBanner = needToShowBanner;
        this.needToShowInterstitial = needToShowInterstitial;
        if(needToShowBanner) {
            try {
                if(isFirstBannerAd){
                    mBannerRequest = MediationAdRequest.build(bannerTrafficId);
                }else {

                    mBannerRequest = MediationAdRequest.build(bannerPubId);
                }
            mAdView = new MediationAdView(act);
                mAdView.loadAd(mBannerRequest);
                mAdView.setAdListener(new MediationAdListener() {
                    @Override
                    public void onAdLoaded() {
                        // When the Activity is gone or finishing, the banner is not added to the
                        // layout and a short toast appears instead.
                        if (act!=null && !act.isFinishing()) {
                            layout.removeAllViews();
                            layout.addView(mAdView);
                            mAdView.show(act);
                        }else{
                            Toast.makeText(act, "Act Finished-Banner", Toast.LENGTH_SHORT).show();}
                    }

                });
            } catch (MediationAdRequestException e) {
            e.printStackTrace();
                // A banner request that fails to build ends here with a toast, and the
                // interstitial branch below still runs.
                Toast.makeText(act, "Error", Toast.LENGTH_SHORT).show();
            }
        }
        if(needToShowInterstitial) {
            if (needToShowPd) {
                pd = new ProgressDialog(act);
                pd.setMessage("Please wait...");
                // Cancelable, so the user can close the dialog before the ad loads.
                pd.setCancelable(true);
                pd.show();
            }
            // The interstitial is created before its request is built, so stopUcAdLoading and
            // showUcInterstitialAd have an object to act on even when building the request fails.
            mInterstitial = new MediationInterstitial(act);
            try {
                mInterstitialRequest = MediationAdRequest.build(intertitialPubId);
                mInterstitial.loadAd(mInterstitialRequest);
                mInterstitial.setAdListener(new MediationAdListener() {
                    @Override
                    public void onAdLoaded() {
                        // The dialog is dismissed on load whether or not the ad is then shown.
                        if (pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }
                        if (act!=null && !act.isFinishing()) {
                            if (needToShowAd)
                                mInterstitial.show(act);
                        }
                    }

                });
            } catch (MediationAdRequestException e) {
                e.printStackTrace();
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
            }
        }
    }

    /**
     * Does nothing before an interstitial has been created. Exceptions and errors thrown by show
     * are printed and swallowed.
     */
    public void showUcInterstitialAd() {
        if(mInterstitial!=null) {
            try {
                mInterstitial.show(act);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }
    }


}
