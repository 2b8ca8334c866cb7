package com.google.android.gms.auth.api.signin;

/** Stand-in for Google Sign-In (sign-in services are not rebuilt): the signed-in account and its id token. */
public class GoogleSignInAccount {

    private final String idToken;

    GoogleSignInAccount(String idToken) {
        this.idToken = idToken;
    }

    public String getIdToken() {
        return idToken;
    }
}
