/*
 * Sets up the signed-in home screen. On creation it stores the default shared preferences and the
 * configured currency in static fields, then wires the profile and refs buttons to open those
 * screens.
 */
package com.branevio.earn;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.branevio.earn.account.Profile;
import com.branevio.earn.account.Refs;
import com.branevio.earn.helper.BaseAppCompat;

import util.Config;

/**
 * The signed-in user's home, which opens Profile and Refs.
 */
public class Home extends BaseAppCompat {

    public static SharedPreferences prefs;

    /** The app's currency, from the config. */
    public static String currency;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both statics stay null until a Home is created and are set again on each creation;
        // currency is "" when the config has no currency entry.
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        currency = Config.get("currency");
        setContentView(R.layout.home);
        findViewById(R.id.profile).setOnClickListener(v -> startActivity(new Intent(this, Profile.class)));
        findViewById(R.id.refs).setOnClickListener(v -> startActivity(new Intent(this, Refs.class)));
    }
}
