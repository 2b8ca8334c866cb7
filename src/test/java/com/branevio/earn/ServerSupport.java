package com.branevio.earn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import api.Api;
import api.ConfigRequest;
import api.LoginRequest;
import api.Requests;
import listener.ResponseListener;
import standin.AppServer;

/** Starts the server stand-in for a test and waits for the app's answers to arrive. */
public class ServerSupport {

    public static AppServer start() throws Exception {
        AppServer server = new AppServer(0);
        System.setProperty("earn.server.url", server.url());
        return server;
    }

    /** Runs the main looper, its clock too, until the condition holds, for at most five seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Fetches the config and signs in by email through the app's own requests. */
    public static void signIn(Activity activity, String email, String password, String refBy) throws Exception {
        boolean[] done = {false};
        Requests.execute(activity, new ConfigRequest(activity, "devkey", false, new ResponseListener() {
        }));
        HashMap<String, String> params = new HashMap<>();
        params.put(Api.keys[49], email);
        params.put(Api.keys[13], password);
        params.put(Api.keys[14], refBy);
        Requests.execute(activity, new LoginRequest(activity, "e", params, new ResponseListener() {
            @Override
            public void onSuccess(String code) {
                done[0] = true;
            }
        }));
        waitFor(() -> done[0]);
    }
}
