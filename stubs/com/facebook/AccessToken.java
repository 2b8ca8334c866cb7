package com.facebook;

/** Stand-in for Facebook Login (sign-in services are not rebuilt): the token a login result carries. */
public class AccessToken {

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
