package com.facebook;

/** Stand-in for Facebook Login (sign-in services are not rebuilt): a failed login or a misuse of it. */
public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
