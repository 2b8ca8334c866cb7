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

    public static final String TAG = "LoginManager";

    public static final Companion Companion = new Companion();

    private static final LoginManager instance = new LoginManager();

    public static class Companion {

        public LoginManager getInstance() {
            return instance;
        }

        /** Whether the permission would publish or manage, which a read login may not ask. */
        public boolean isPublishPermission(String permission) {
            return permission.startsWith("publish") || permission.startsWith("manage");
        }
    }

    public LoginClient.Request createLoginRequest(LoginConfiguration config) {
        return new LoginClient.Request(new ArrayList<>(config.permissions));
    }

    public void startLogin(ActivityDelegate host, LoginClient.Request request) {
        host.activity.startActivityForResult(new Intent("com.facebook.login.LOGIN")
                .putStringArrayListExtra("permissions", request.permissions),
                CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode());
    }

    /** The activity a login starts from. */
    public static class ActivityDelegate {

        final Activity activity;

        public ActivityDelegate(Activity activity) {
            this.activity = activity;
        }
    }
}
