package com.facebook.login;

import com.facebook.AccessToken;

/** Stand-in for Facebook Login (sign-in services are not rebuilt): a successful login. */
public class LoginResult {

    private final AccessToken accessToken;

    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
