/*
 * Shows the info layout with a banner ad and asks the application object to show an interstitial
 * on entry. The home icon, the back key and the action-bar up arrow return to Salah_timings, and
 * the policy button opens WebViewActivity. Its lifecycle callbacks keep
 * PrayerUtils.isActivityVisible up to date.
 */
package com.pellania.singaporePrayerTimings;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;

public class infoScreen extends AppCompatActivity implements View.OnClickListener {
    ImageView homeIcon;
    Button policyButton;
    private AdView adView;

    private void goHome() {
        // Finishes this screen before launching Salah_timings. FLAG_ACTIVITY_CLEAR_TOP removes any
        // activities above an existing Salah_timings instead of stacking a new copy.
        finish();
        Intent intent = new Intent(this, Salah_timings.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void openPolicyPage() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        goHome();
    }

    @Override
    public void onClick(View v) {
        // Unlike goHome, tapping the icon starts Salah_timings without finishing this activity
        // first.
        if (v == homeIcon) {
            Intent intent = new Intent(this, Salah_timings.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (v == policyButton) {
            openPolicyPage();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        ((PayerTimes) getApplicationContext()).showInterstitial(this);
        homeIcon = findViewById(R.id.homeicon);
        policyButton = findViewById(R.id.policy_Button);

        homeIcon.setOnClickListener(this);
        policyButton.setOnClickListener(this);

        adView = findViewById(R.id.adView);
        AdManager.loadBanner(adView);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in onCreate. The call still falls through to
        // super afterwards.
        if (item.getItemId() == android.R.id.home) {
            goHome();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PrayerUtils.isActivityVisible = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        PrayerUtils.isActivityVisible = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        PrayerUtils.isActivityVisible = true;
    }
}
