/*
 * Shows the about and privacy page in a WebView, loading the address held in the about_us_link
 * string resource with JavaScript on; the toolbar's up arrow closes the screen.
 */
package com.vv.marathisong;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

public class AboutUsActivity extends AppCompatActivity {

    WebView browser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        // getSupportActionBar() returns null when the theme has no action bar, so the try block
        // keeps that case from stopping the page load below.
        try {
            getSupportActionBar().setTitle("About and Privacy");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
        }

        browser = findViewById(R.id.webView);
        WebSettings webSettings = browser.getSettings();
        webSettings.setJavaScriptEnabled(true);

        browser.loadUrl(getString(R.string.about_us_link));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
        }
        return super.onOptionsItemSelected(item);
    }
}
