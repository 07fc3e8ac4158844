/*
 * Shows a web page in a WebView with JavaScript and automatic image loading turned on, after
 * asking the application object to show an interstitial. Back and the toolbar up arrow both call
 * openHome, which finishes this activity and returns to Salah_timings.
 */
package com.pellania.singaporePrayerTimings;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;


public class WebViewActivity extends androidx.appcompat.app.AppCompatActivity {

    WebView webView;


    /**
     * finish runs before startActivity, but the start still goes ahead because finishing only
     * takes effect after this method returns.
     */
    private void openHome(){
        finish();
        Intent intent = new Intent(WebViewActivity.this, Salah_timings.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {


        // Back never steps through the WebView's page history; it always leaves for Salah_timings.
        openHome();
    }
    /**
     * Same rule as Settings: PrayerUtils.isActivityVisible is true only while this screen is in the foreground.
     */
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_load_url);

        // As in Settings, the application object must be a PayerTimes for this cast to succeed.
        PayerTimes app = (PayerTimes) getApplicationContext();
        app.showInterstitial(WebViewActivity.this);

        // The toolbar calls happen only when getSupportActionBar() returns a value.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        webView = findViewById(R.id.webView);

        // Enable Javascript
        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // Set ScrollBar Style
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // Set the URL to View
        webView.loadUrl("http://app-publisher.example/pages/Privacy-Policy.html");

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The up arrow does the same as back, then the call still passes to super.
            case android.R.id.home:
                openHome();
                break;
        }


        return super.onOptionsItemSelected(item);

    }
}
