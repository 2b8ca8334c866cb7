package com.facebook.login;

import com.facebook.AccessToken;

/** Stand-in for Facebook Login (sign-in services are not rebuilt): a successful login. */
public class l_2 {

    private final AccessToken accessToken;

    l_2(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
