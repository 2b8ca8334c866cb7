/*
 * Shows the user's referral code, a shareable referral link, and the referral count with a share
 * message. The link is read from Home.prefs under "rwlink" or, when absent, built as a Firebase
 * dynamic link and cached there; showReferralLink fills the link view once a link exists. The
 * share buttons hand the link to Facebook's share dialog, WhatsApp, Instagram, Twitter or the
 * system chooser, and fetchReferrals loads the count and the message text from the server.
 */
package com.branevio.earn.account;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.branevio.earn.Home;
import com.branevio.earn.R;
import com.branevio.earn.helper.BaseAppCompat;
import com.branevio.earn.helper.Dlink;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;

import api.Api;
import api.ReferralsRequest;
import api.Requests;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import listener.ResponseListener;

import util.Config;
import util.UiUtils;

public class Refs extends BaseAppCompat {

    public ImageView shareView;
    public TextView messageView, countView, linkView;
    public String referralCode, referralLink;
    public Dialog loadingDialog, refreshDialog;

    public static final int NO_REQUEST = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadingDialog = UiUtils.loadingDialog(this);
        loadingDialog.show();

        getWindow().setNavigationBarColor(Color.WHITE);

        setContentView(R.layout.refs);

        TextView referralCodeView = findViewById(R.id.ref);
        linkView = findViewById(R.id.code);
        countView = findViewById(R.id.ref2);
        messageView = findViewById(R.id.note);
        referralCodeView.setText(referralCode = Api.userCode(this));

        shareView = findViewById(R.id.share2);

        // A cached link skips the dynamic-link build entirely.
        referralLink = Home.prefs.getString("rwlink", null);

        if (referralLink == null) {
            new Dlink();
            SharedPreferences preferences = Home.prefs;
            DynamicLink.Builder builder = FirebaseDynamicLinks.getInstance().createDynamicLink();

            // The deep link carries the user's code as the iby query parameter on the host from
            // R.string.wvd.
            String deepLink = "https://" + getString(R.string.wvd) + "/refer/?" +
                    "iby" + "=" + Api.userCode(this);

            builder.setLink(Uri.parse(deepLink));
            builder.setDomainUriPrefix(getString(R.string.wvv));
            // Config "ver_c" must parse as an int, or Integer.parseInt throws
            // NumberFormatException here.
            builder.setAndroidParameters(new DynamicLink.AndroidParameters.Builder(getPackageName())
                    .setMinimumVersion(Integer.parseInt(Config.get("ver_c"))).build());

            // A short link is preferred; if shortening fails, the long link built locally is
            // cached and shown instead, so the view gets a link either way.
            builder.buildShortDynamicLink().addOnSuccessListener(shortDynamicLink -> {
                        preferences.edit().putString("rwlink", shortDynamicLink.getShortLink().toString()).apply();
                        referralLink = shortDynamicLink.getShortLink().toString();
                        showReferralLink();
                    })
                    .addOnFailureListener(e -> {
                        preferences.edit().putString("rwlink", builder.buildDynamicLink().getUri().toString()).apply();
                        referralLink = builder.buildDynamicLink().getUri().toString();
                        showReferralLink();
                    });
        } else {
            showReferralLink();
        }

        findViewById(R.id.fb).setOnClickListener(v -> {
            // Until the link has been built, there is nothing to share.
            if (referralLink == null) {
                return;
            }
            // If encoding fails, the message is shown and the share URL goes out with an empty
            // href.
            String encoded = "";
            try {
                encoded = URLEncoder.encode(referralLink, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                UiUtils.showMessage(this, e.getMessage(), false);
            }

            String fbUrl = "https://www.facebook.com/dialog/share?app_id=" + getString(R.string.faceapi) +
                    "&display=popup&href=" + encoded +
                    "&redirect_uri=" + getString(R.string.github_url);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(fbUrl));
            startActivity(intent);
        });

        // The WhatsApp, Instagram and Twitter buttons each send the message and link as plain text
        // to that one app; if the app is not installed, the ActivityNotFoundException is swallowed
        // and nothing happens.
        findViewById(R.id.whatsapp).setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, messageView.getText() + "\n" + referralLink);
            intent.setPackage("com.whatsapp");

            try {
                startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
            }
        });

        findViewById(R.id.refs_back).setOnClickListener(v -> finish());

        findViewById(R.id.instagram).setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, messageView.getText() + "\n" + referralLink);
            intent.setPackage("com.instagram.android");

            try {
                startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
            }
        });

        findViewById(R.id.twitter).setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, messageView.getText() + "\n" + referralLink);
            intent.setPackage("com.twitter.android");

            try {
                startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
            }
        });

        findViewById(R.id.more).setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // With no package set, the chooser lists the apps that accept plain text.
            intent.putExtra(Intent.EXTRA_TEXT, messageView.getText() + "\n" + referralLink + "\n");

            try {
                startActivity(Intent.createChooser(intent, "Share with friends"));
            } catch (ActivityNotFoundException ignored) {
            }
        });

        fetchReferrals();
    }

    public final void showReferralLink() {
        linkView.setText(referralLink);
        linkView.setTypeface(Typeface.SANS_SERIF);
        // 10 dp on the left and 42 dp on the right, converted to pixels for this screen.
        linkView.setPadding(UiUtils.dpToPx(this, 10), 0, UiUtils.dpToPx(this, 42), 0);
        shareView.setVisibility(View.VISIBLE);
        // The copy icon is made visible and wired only once a link is known.
        shareView.setOnClickListener(v -> Wallet.copy(this, linkView, referralLink));
    }

    /**
     * Loads the referral count and share message; the loading dialog is shown only if it is not
     * already up, so a retry reuses it.
     */
    public final void fetchReferrals() {
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        Requests.execute(this, new ReferralsRequest(this, new ResponseListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccessMap(HashMap<String, String> map) {
                countView.setText(map.get("ref"));
                // Builds the text from three hint strings, the "user" and "ref" values, and the
                // currency in lower case plus "s". With currency "Coin", user "50" and ref "100",
                // it reads hint1, 50 coins, hint2, 100 coins, hint3.
                messageView.setText(getString(R.string.referahint1) + " " + map.get("user") + " " + Home.currency.toLowerCase() + "s " + getString(R.string.referahint2) + " " + map.get("ref") + " " + Home.currency.toLowerCase() + "s " + getString(R.string.referahint3));
                loadingDialog.dismiss();
            }

            @Override
            public void onError(int code, String msg) {
                loadingDialog.dismiss();
                if (code == -9) {
                    // Code -9 offers a retry that calls fetchReferrals again; other errors are a
                    // toast.
                    refreshDialog = UiUtils.retryDialog(refreshDialog, Refs.this, () -> fetchReferrals());
                } else {
                    Toast.makeText(Refs.this, msg, Toast.LENGTH_LONG).show();
                }
            }
        }));
    }

}
