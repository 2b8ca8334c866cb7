package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;

/**
 * Stand-in for Facebook Login (sign-in services are not rebuilt): starts the login screen for a result under the Login request code; the result
 * comes back through the activity's onActivityResult.
 */
public class LoginManager {

    public static final String l = "LoginManager";

    public static final Companion j_3 = new Companion();

    private static final LoginManager instance = new LoginManager();

    public static class Companion {

        public LoginManager a() {
            return instance;
        }

        /** Whether the permission would publish or manage, which a read login may not ask. */
        public boolean b(String permission) {
            return permission.startsWith("publish") || permission.startsWith("manage");
        }
    }

    public LoginClient.Request a(h config) {
        return new LoginClient.Request(new ArrayList<>(config.permissions));
    }

    public void g(a_2 host, LoginClient.Request request) {
        host.activity.startActivityForResult(new Intent("com.facebook.login.LOGIN")
                .putStringArrayListExtra("permissions", request.permissions),
                CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode());
    }

    /** The activity a login starts from. */
    public static class a_2 {

        final Activity activity;

        public a_2(Activity activity) {
            this.activity = activity;
        }
    }
}
