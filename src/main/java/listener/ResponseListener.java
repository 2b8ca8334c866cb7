package listener;

import java.util.HashMap;

/**
 * Hears a request's answer on the main thread. Code -9 means the server could not be reached, -1
 * is a message about the user's input; other codes are the server's errors.
 */
public abstract class ResponseListener {

    public void onSuccess(String response) {
    }

    public void onSuccessMap(HashMap<String, String> map) {
    }

    public void onError(int code, String msg) {
    }
}
