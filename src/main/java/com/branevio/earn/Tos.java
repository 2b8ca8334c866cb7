package com.branevio.earn;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;

import com.branevio.earn.helper.BaseAppCompat;

/**
 * Shows the page whose link comes as extra "l". Without one, after a first sign-in, it shows the
 * terms and lets the user accept them and go on to Home.
 */
public class Tos extends BaseAppCompat {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tos);
        String link = getIntent().getStringExtra("l");
        ((WebView) findViewById(R.id.page)).loadUrl(link != null ? link : getString(R.string.tos));
        View accept = findViewById(R.id.accept);
        accept.setVisibility(link != null ? View.GONE : View.VISIBLE);
        accept.setOnClickListener(v -> {
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("tos", true).apply();
            startActivity(new Intent(this, Home.class));
            finish();
        });
    }
}
