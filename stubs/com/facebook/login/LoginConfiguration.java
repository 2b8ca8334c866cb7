package com.facebook.login;

import java.util.Collection;

/** Stand-in for Facebook Login (sign-in services are not rebuilt): what a login asks for. */
public class LoginConfiguration {

    final Collection<String> permissions;

    public LoginConfiguration(Collection<String> permissions) {
        this.permissions = permissions;
    }
}
