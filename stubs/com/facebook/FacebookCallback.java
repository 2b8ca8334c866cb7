package com.facebook;

/** Stand-in for Facebook Login (sign-in services are not rebuilt): hears how a login ended. */
public interface FacebookCallback<T> {

    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
