/*
 * Settings screen for the call feature. It loads the stored security phone number and time
 * duration into an EditText and a ComboSeekBar, and writes both back when Save passes validation.
 * The seek bar offers the labels 3 to 7. Its selected index is kept in selectedPOs, updated by
 * item clicks and mapped back to a label on save. After saving, a loaded interstitial is shown
 * when isFromGooglePlayStore holds; otherwise the screen finishes.
 */
package com.app.findmymobile;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import com.app.manager.SharedPreferenceManager;
import com.beldevio.findmyphone.R;
import com.infteh.comboseekbar.ComboSeekBar;

import java.util.ArrayList;
import java.util.List;

public class ScreenSettingsCall extends BaseActivity {

    SharedPreferenceManager sharedPref;
    EditText etPhone;
    ComboSeekBar csb;
    List<String> labels;
    int selectedPOs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        act = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.settings_call);
        initializeComponents();

        loadAds();
        loadInterstitialAd(R.string.AdMobSettingScreen_interstitial);
    }

    private void initializeComponents() {
        sharedPref = new SharedPreferenceManager(this);
        etPhone = (EditText) findViewById(R.id.etPhone);
        csb = (ComboSeekBar) findViewById(R.id.cbSeekBar);
        labels = new ArrayList<String>();
        // i runs from 3 to 7, giving five labels "3" to "7", so a label's index is its minutes
        // minus 3.
        for (int i = 3; i < 8; i++) {
            labels.add(String.valueOf(i));
        }

        String strMinute = sharedPref.getFromSharedPreference(SharedPreferenceManager.KEY_TIME_DURATION);
        // Turns the stored string into a seek bar index, for example "5" gives 2. A value outside
        // 3..7 gives -1 from indexOf.
        selectedPOs = labels.indexOf(strMinute);

        csb.setAdapter(labels);
        csb.setSelection(selectedPOs);
        csb.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only clicks change the index, so the saved value is the last clicked label or,
                // with no click, the one loaded at start.
                selectedPOs = position;
            }
        });

        // get security phone number
        String securityPhoneNumber = sharedPref.getFromSharedPreference(SharedPreferenceManager.KEY_SECURITY_PHONE_NUMBER);
        etPhone.setText(securityPhoneNumber);
    }

    public void onSaveBtnClick(View v) {
        // Both values are written before the ad check, so they are saved whether or not the ad is
        // shown.
        if (isValid()) {
            // set security phone number
            sharedPref.setInSharedPreference(SharedPreferenceManager.KEY_SECURITY_PHONE_NUMBER, etPhone.getText()
                    .toString().trim());

            // set Time Duration
            sharedPref.setInSharedPreference(SharedPreferenceManager.KEY_TIME_DURATION,
                    labels.get(selectedPOs));
            if (interstitial != null && interstitial.isLoaded() && isFromGooglePlayStore) {
                interstitial.show();
            } else {
                finish();
            }
        }
    }

    public void onCancelBtnClick(View v) {
        finish();
    }

    private boolean isValid() {
        boolean isValid = false;
        String strPhone = etPhone.getText().toString().trim();
        // The input is trimmed first, so a phone field holding only spaces is rejected with a
        // toast and nothing is saved.
        if (strPhone == null || strPhone.equals("")) {
            displayMessage("Please enter valid phone number");
        } else {
            isValid = true;
        }
        return isValid;
    }

    private void displayMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
