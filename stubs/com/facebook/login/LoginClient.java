package com.facebook.login;

import java.util.ArrayList;

/** Stand-in for Facebook Login (sign-in services are not rebuilt): a login request. */
public class LoginClient {

    public static class Request {

        final ArrayList<String> permissions;

        Request(ArrayList<String> permissions) {
            this.permissions = permissions;
        }
    }
}
