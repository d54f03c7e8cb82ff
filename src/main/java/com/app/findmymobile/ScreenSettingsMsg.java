/*
 * Settings screen for the security code. It shows the stored code in an EditText and, on Save,
 * stores the trimmed text if it is not empty. It then shows a loaded interstitial when
 * isFromGooglePlayStore holds, or else finishes. Cancel finishes without writing.
 */
package com.app.findmymobile;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.app.manager.SharedPreferenceManager;
import com.beldevio.findmyphone.R;

public class ScreenSettingsMsg extends BaseActivity {
    
    
    SharedPreferenceManager sharedPref;
    EditText etCode;
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        act = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.settings_msg);
        initializeComponents();
        
        loadAds();
        loadInterstitialAd(R.string.AdMobSettingScreen_interstitial);
    }
    
    private void initializeComponents() {
        sharedPref = new SharedPreferenceManager(this);
        etCode = (EditText) findViewById(R.id.etCode);

        // get security Code
        String securityCode = sharedPref.getFromSharedPreference(SharedPreferenceManager.KEY_SECURITY_CODE);
        etCode.setText(securityCode);
    }
    
    public void onSaveBtnClick(View v) {
        // The code is written before the ad check, so it is kept either way.
        if (isValid()) {
            // set security Code
            sharedPref.setInSharedPreference(SharedPreferenceManager.KEY_SECURITY_CODE, etCode.getText().toString().trim());
            if (interstitial != null && interstitial.isLoaded() && isFromGooglePlayStore) {
                interstitial.show();    
            }else {
                finish();    
            }
        }
    }

    public void onCancelBtnClick(View v) {
         finish();
    }

    private boolean isValid() {
        boolean isValid = false;
        String strCode = etCode.getText().toString().trim();
        // A field holding only spaces trims to empty, so it fails here with a toast and the stored
        // code stays as it was.
        if (strCode == null || strCode.equals("")) {
            displayMessage("Please enter valid Code");
        } else {
            isValid = true;
        }
        return isValid;
    }
    
    private void displayMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
