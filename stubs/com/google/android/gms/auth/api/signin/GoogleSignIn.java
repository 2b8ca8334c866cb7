package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Google Sign-In (sign-in services are not rebuilt): the sign-in screen's result becomes an account with the id token it carries
 * ("id_token"), or an ApiException with its status code ("status", 12501 when none is given).
 */
public class GoogleSignIn {

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data != null && data.hasExtra("id_token")) {
            return Tasks.forResult(new GoogleSignInAccount(data.getStringExtra("id_token")));
        }
        return Tasks.forException(new ApiException(new Status(data == null ? 12501 : data.getIntExtra("status", 12501))));
    }
}
