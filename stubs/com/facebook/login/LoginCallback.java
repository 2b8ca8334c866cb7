package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

/**
 * Stand-in for Facebook Login (sign-in services are not rebuilt): turns the login screen's result into a success with the access token it carries
 * ("access_token"), a cancel, or an error ("error").
 */
public class LoginCallback implements CallbackManagerImpl.Callback {

    private final FacebookCallback<LoginResult> callback;

    public LoginCallback(LoginManager loginManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    @Override
    public boolean onActivityResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data.hasExtra("access_token")) {
            callback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra("access_token"))));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else {
            callback.onError(new FacebookException(String.valueOf(data.getStringExtra("error"))));
        }
        return true;
    }
}
