package com.facebook.internal;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Facebook Login (sign-in services are not rebuilt): routes an activity result to the callback registered under its request code. */
public class CallbackManagerImpl {

    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    public final Map<Integer, Callback> callbacks = new HashMap<>();

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        return callback != null && callback.onActivityResult(resultCode, data);
    }

    public enum RequestCodeOffset {
        Login;

        public int toRequestCode() {
            return 0x4b00 + ordinal();
        }
    }
}
