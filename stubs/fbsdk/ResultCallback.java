package fbsdk;

import com.facebook.FacebookException;

/** Stand-in for Facebook Login (sign-in services are not rebuilt): hears how a login ended. */
public interface ResultCallback<T> {

    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
