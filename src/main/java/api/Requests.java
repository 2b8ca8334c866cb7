/*
 * Posts an ApiRequest's parameters plus the stored session as a form to server()/path on one
 * background thread. It hands the JSON reply back on the main thread: status 0 goes to the
 * request's answer, and other statuses and failures go to onError.
 */
package api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.io.OutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Posts requests to the app's server off the main thread, with the signed-in session, and hands
 * the answer to the request's listener on the main thread.
 */
public class Requests {

    /**
     * With one thread, requests go out one at a time, in the order execute is called.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void execute(Activity activity, ApiRequest request) {
        // A copy, so adding the session leaves the request's map alone; before a login stores one,
        // the session sent is empty.
        Map<String, String> params = new HashMap<>(request.params);
        params.put("session", Api.prefs(request.context).getString("session", ""));
        Handler main = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            JSONObject answer;
            try {
                // A failed connection, an HTTP error status (getInputStream throws for those) or a
                // body that is not JSON all end as -9.
                answer = new JSONObject(post(Api.server() + "/" + request.path, params));
            } catch (Exception e) {
                main.post(() -> request.listener.onError(-9, "Unable to reach the server"));
                return;
            }
            main.post(() -> {
                try {
                    int status = answer.getInt("status");
                    if (status == 0) {
                        request.answer(answer.get("data"));
                    } else {
                        request.listener.onError(status, answer.getString("msg"));
                    }
                } catch (Exception e) {
                    // A reply missing status, data or msg becomes -2, and so does any exception
                    // from answer or from the listener itself.
                    request.listener.onError(-2, "Bad answer from the server");
                }
            });
        });
    }

    private static String post(String url, Map<String, String> params) throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // Builds URL-encoded key=value pairs joined by & in HashMap order: type=e with an
            // empty session gives "type=e&session=" or the reverse.
            body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
