/*
 * Signs a user in by Google, Facebook or email and password, then sends them on to Home or to the
 * terms screen. onCreate loads the stored preferences and fetches a dev key that, when present,
 * starts AppsFlyer attribution; onAttachedToWindow wires the buttons. Google and Facebook each
 * return a token through onActivityResult, which clears isBusy and hands the token to
 * loginWithServer with type "g" or "f"; email login posts its own LoginRequest with type "e".
 * Every successful login ends in navigateAfterLogin, which reads the static preferences set in
 * onCreate, so onCreate must run first. A -9 error on a login request offers a retry dialog that
 * repeats the same request.
 */
package com.branevio.earn.account;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.branevio.earn.Home;
import com.branevio.earn.R;
import com.branevio.earn.Tos;
import com.branevio.earn.helper.BaseAppCompat;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginCallback;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginConfiguration;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;

import api.Api;
import api.ConfigRequest;
import api.KeyValues;
import api.LoginRequest;
import api.PasswordResetRequest;
import api.Requests;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;

import listener.ResponseListener;

import util.Config;
import util.UiUtils;

public class Login extends BaseAppCompat {

    /**
     * Static so that navigateAfterLogin, a static method, can read the "tos" flag; it is assigned
     * in onCreate and is null until then.
     */
    public static SharedPreferences preferences;

    /**
     * Only progressDialog is made in onCreate; the others are built on first use. retryDialog is
     * passed back into UiUtils.retryDialog on each -9 error, so the helper receives the previous
     * instance.
     */
    public Dialog progressDialog, retryDialog, forgotPasswordDialog, loginDialog;

    /**
     * Created fresh on each loginWithFacebook call and set to null in onDestroy; onActivityResult
     * forwards non-Google results to it only while it is non-null.
     */
    public CallbackManagerImpl callbackManager;

    /**
     * statusView belongs to the forgot-password dialog and errorView to the email dialog; each is
     * assigned when its dialog is first built.
     */
    public TextView statusView, errorView;

    /**
     * Used for the Tos and privacy screens; its callback clears isBusy, as onActivityResult does
     * for Google and Facebook.
     */
    public ActivityResultLauncher<Intent> activityLauncher;

    /**
     * Keeps the Google, Facebook, Tos and privacy buttons from starting a second flow while one is
     * open. Any activity result, whatever the flow, clears it.
     */
    public boolean isBusy;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Removes any stored "rwlink" value; Refs caches its referral link under a key of the same
        // name in Home.prefs and rebuilds it when the key is absent.
        preferences.edit().remove("rwlink").apply();

        progressDialog = UiUtils.loadingDialog(this);
        activityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> isBusy = false);

        // The progress dialog covers the dev-key fetch, and both outcomes dismiss it.
        progressDialog.show();
        Requests.execute(this, new ConfigRequest(this, "devkey", false, new ResponseListener() {
            @Override
            public void onSuccess(String devKey) {
                progressDialog.dismiss();
                // Null, empty and the literal "none" all leave AppsFlyer neither initialised nor
                // started.
                if (devKey != null && !devKey.isEmpty() && !devKey.equals("none")) {
                    AppsFlyerLib.getInstance().init(devKey, new AppsFlyerConversionListener() {
                        @Override
                        public void onConversionDataSuccess(Map<String, Object> conversionData) {
                            // Any af_status other than "Organic" sets the "apf" flag; a map with
                            // no af_status makes requireNonNull throw NullPointerException. When
                            // that check passes, the dev key is stored as "d_key" whether the
                            // install is organic or not.
                            if (!Objects.requireNonNull(conversionData.get("af_status")).toString().equals("Organic")) {
                                preferences.edit().putBoolean("apf", true).apply();
                            }
                            preferences.edit().putString("d_key", devKey).apply();
                        }

                        @Override
                        public void onConversionDataFail(String s) {
                        }

                        @Override
                        public void onAppOpenAttribution(Map<String, String> map) {
                        }

                        @Override
                        public void onAttributionFailure(String s) {
                        }
                    }, Login.this);
                    // start comes after init, which registered the key and the conversion listener
                    // above.
                    AppsFlyerLib.getInstance().start(Login.this);
                }
            }

            @Override
            public void onError(int code, String msg) {
                progressDialog.dismiss();
            }
        }));
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Google sign-in uses startActivityForResult with request code 235, so its result arrives
        // in onActivityResult, which matches that code and clears isBusy.
        findViewById(R.id.google).setOnClickListener(view -> {
            if (!isBusy) {
                isBusy = true;
                startActivityForResult(GoogleSignIn.getClient(this,
                        new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                                .requestEmail()
                                .requestIdToken(getString(R.string.webclientid)).build()).getSignInIntent(), 235);
            }
        });

        findViewById(R.id.facebook).setOnClickListener(v -> {
            if (!isBusy) {
                isBusy = true;
                loginWithFacebook();
            }
        });

        // Email login and forgot password are not guarded by isBusy; their dialogs are reused, so
        // repeated taps only show them again.
        findViewById(R.id.email).setOnClickListener(view -> showEmailLogin());

        findViewById(R.id.tos).setOnClickListener(v -> {
            if (!isBusy) {
                isBusy = true;
                Intent intent = new Intent(this, Tos.class);
                intent.putExtra("l", getString(R.string.tos));
                activityLauncher.launch(intent);
            }
        });

        findViewById(R.id.privacy).setOnClickListener(v -> {
            if (!isBusy) {
                isBusy = true;
                Intent intent = new Intent(this, Tos.class);
                intent.putExtra("l", getString(R.string.privacy));
                activityLauncher.launch(intent);
            }
        });

        findViewById(R.id.forgot).setOnClickListener(view -> showForgotPassword());
    }

    /**
     * Starts a read-only Facebook login for email and public_profile, then registers the callback
     * that handles its result. startLogin returns before the result exists, so the callback
     * manager set up below is in place when onActivityResult forwards the result. Throws
     * FacebookException if a requested permission counts as a publish permission.
     */
    public final void loginWithFacebook() {
        LoginManager loginManager = LoginManager.Companion.getInstance();
        Collection<String> permList = Arrays.asList("email", "public_profile");
        if (permList != null) {
            // a read-only login request must not ask for publish permissions
            for (String permission : permList) {
                if (LoginManager.Companion.isPublishPermission(permission)) {
                    throw new FacebookException("Cannot pass a publish or manage permission (" + permission
                            + ") to a request for read authorization");
                }
            }
        }
        LoginConfiguration loginConfig = new LoginConfiguration(permList);
        Log.w(LoginManager.TAG, "You're calling logging in Facebook with an activity supports androidx activity result APIs. Please follow our document to upgrade to new APIs to avoid overriding onActivityResult().");
        LoginClient.Request request = loginManager.createLoginRequest(loginConfig);
        // The ActivityDelegate starts Facebook's login activity from this activity, so its result
        // comes back through onActivityResult rather than through activityLauncher.
        loginManager.startLogin(new LoginManager.ActivityDelegate(this), request);

        // A Config "debug" value of "1" turns on SDK debug logging, including access tokens; any
        // other value leaves logging unchanged.
        boolean debug = Config.get("debug").equals("1");

        if (debug) {
            FacebookSdk.debugEnabled = true;
            HashSet<LoggingBehavior> loggingBehaviors = FacebookSdk.loggingBehaviors;
            // The set is shared SDK state, so it is locked while changed; the warning level is
            // added only when debug info is already on and warning is not.
            synchronized (loggingBehaviors) {
                loggingBehaviors.add(LoggingBehavior.INCLUDE_ACCESS_TOKENS);
                if (loggingBehaviors.contains(LoggingBehavior.GRAPH_API_DEBUG_INFO) && !loggingBehaviors.contains(LoggingBehavior.GRAPH_API_DEBUG_WARNING)) {
                    loggingBehaviors.add(LoggingBehavior.GRAPH_API_DEBUG_WARNING);
                }
            }
        }

        // A new manager per attempt drops any callback registered by an earlier attempt.
        callbackManager = new CallbackManagerImpl();
        FacebookCallback<LoginResult> callback = new FacebookCallback<LoginResult>() {

            public void onCancel() {
                progressDialog.dismiss();
            }

            // Errors dismiss the progress dialog and show the SDK's message as a toast; cancel
            // only dismisses.
            public void onError(FacebookException error) {
                progressDialog.dismiss();
                Toast.makeText(Login.this, error.getMessage(), Toast.LENGTH_LONG).show();
            }

            public void onSuccess(LoginResult loginResult) {
                progressDialog.show();
                AccessToken token = loginResult.getAccessToken();
                // The access token string goes to the server with type "f".
                loginWithServer("f", token.getToken());
            }
        };

        // register the login result callback under the Facebook login request code
        if (callbackManager instanceof CallbackManagerImpl) {
            // The callback is keyed by the Facebook Login request code, which onActivityResult
            // passes through to callbackManager.
            int requestCode = CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode();
            callbackManager.callbacks.put(requestCode, new LoginCallback(loginManager, callback));
            return;
        }
        throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
    }

    /**
     * Builds the email dialog on the first call and reuses it afterwards, so its listeners and any
     * typed text carry over between openings.
     */
    public final void showEmailLogin() {
        if (loginDialog == null) {
            loginDialog = UiUtils.customDialog(this, R.layout.login_email, 0.5F);
            // Clearing these flags lets the dialog's text fields take focus and bring up the soft
            // keyboard.
            loginDialog.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

            EditText user = loginDialog.findViewById(R.id.user);
            EditText password = loginDialog.findViewById(R.id.password);
            errorView = loginDialog.findViewById(R.id.error);

            Button go = loginDialog.findViewById(R.id.go);
            go.setOnClickListener(view -> {
                // validateCredentials returns null for valid input, or the message to show.
                String message = validateCredentials(user.getText().toString(), password.getText().toString());
                if (message == null) {
                    // Disabling Go and outside-touch cancel stops a second request from starting
                    // until onError enables them again.
                    go.setEnabled(false);
                    errorView.setVisibility(View.GONE);
                    loginDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                    String email = user.getText().toString();
                    String pw = password.getText().toString();

                    String key = Api.keys[27];
                    String handle = KeyValues.valueFor(key);
                    HashMap<String, String> params2 = new HashMap<>();
                    params2.put(key, handle);
                    params2.put(Api.keys[49], email);
                    params2.put(Api.keys[13], pw);
                    params2.put(Api.keys[5], Api.deviceId(this));

                    Requests.execute(this, new LoginRequest(this, "e", params2, new ResponseListener() {
                        @Override
                        public void onSuccess(String response) {
                            // Waits two seconds before navigating, and navigateAfterLogin waits
                            // two more before finishing, so email login leaves the screen about
                            // four seconds after success.
                            new Handler().postDelayed(() -> navigateAfterLogin(Login.this, progressDialog), 2000);
                        }

                        @Override
                        public void onError(int code, String msg) {
                            progressDialog.dismiss();
                            if (code == -9) {
                                // The retry reuses params2 and this same listener, so a repeated
                                // -9 opens the retry dialog again with the same inputs; Go stays
                                // disabled in the meantime.
                                retryDialog = UiUtils.retryDialog(retryDialog, Login.this, () -> {
                                    progressDialog.show();
                                    Requests.execute(Login.this, new LoginRequest(Login.this, "e", params2, this));
                                });
                            } else {
                                // Other codes enable the dialog again. Code -1 puts the message in
                                // errorView; any other code shows it as a toast, and errorView is
                                // made visible in both branches.
                                loginDialog.setCanceledOnTouchOutside(true);
                                go.setEnabled(true);
                                if (code == -1) {
                                    errorView.setText(msg);
                                } else {
                                    Toast.makeText(Login.this, msg, Toast.LENGTH_LONG).show();
                                }
                                errorView.setVisibility(View.VISIBLE);
                            }
                        }
                    }));

                } else {
                    // Invalid input only shows the message; no request is sent.
                    errorView.setVisibility(View.VISIBLE);
                    errorView.setText(message);
                }
            });

            TextView forgotPW = loginDialog.findViewById(R.id.forgotpw);
            forgotPW.setOnClickListener(view -> showForgotPassword());

            Button signup = loginDialog.findViewById(R.id.signup);
            // Sign-up opens the terms screen with startActivity, so isBusy is neither checked nor
            // set.
            signup.setOnClickListener(view -> {
                Intent intent = new Intent(this, Tos.class);
                intent.putExtra("l", getString(R.string.tos));
                startActivity(intent);
            });

        }

        loginDialog.show();
    }

    /**
     * Builds the reset dialog once and reuses it. An address that fails Patterns.EMAIL_ADDRESS
     * only sets the status text; a valid one disables Reset until the request answers either way.
     */
    public final void showForgotPassword() {
        if (forgotPasswordDialog == null) {
            forgotPasswordDialog = UiUtils.customDialog(this, R.layout.forgot_password, 0.5F);
            forgotPasswordDialog.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

            EditText email = forgotPasswordDialog.findViewById(R.id.email);
            statusView = forgotPasswordDialog.findViewById(R.id.status);
            Button reset = forgotPasswordDialog.findViewById(R.id.reset);

            reset.setOnClickListener(v -> {
                if (!Patterns.EMAIL_ADDRESS.matcher(email.getText().toString()).matches()) {
                    statusView.setText("Invalid email");
                } else {
                    reset.setEnabled(false);
                    forgotPasswordDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();

                    HashMap<String, String> params = new HashMap<>();
                    params.put(Api.keys[49], email.getText().toString());

                    Requests.execute(this, new PasswordResetRequest(this, params, new ResponseListener() {
                        @Override
                        public void onSuccess(String s) {
                            // Success closes the dialog and clears the field, so the next opening
                            // starts empty.
                            forgotPasswordDialog.dismiss();
                            progressDialog.dismiss();
                            email.setText("");
                            reset.setEnabled(true);
                            forgotPasswordDialog.setCanceledOnTouchOutside(true);
                            Toast.makeText(Login.this, "A password rest link has been sent to that email if it is an account created in " + getString(R.string.app_name),
                                    Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onError(int code, String msg) {
                            progressDialog.dismiss();
                            reset.setEnabled(true);
                            forgotPasswordDialog.setCanceledOnTouchOutside(true);
                            Toast.makeText(Login.this, msg, Toast.LENGTH_LONG).show();
                        }
                    }));
                }
            });

            TextView close = forgotPasswordDialog.findViewById(R.id.close);
            close.setOnClickListener(view -> forgotPasswordDialog.dismiss());
        }

        forgotPasswordDialog.show();
    }

    /**
     * Returns null when both values pass, or the message for the first rule that fails: the email
     * must be non-empty and match Patterns.EMAIL_ADDRESS, and the password must be non-empty and 8
     * to 20 characters inclusive. For example "abc1234" (7 characters) gives pw_length, "abc12345"
     * (8) passes, and a 21-character password gives pw_length2. Both arguments must be non-null,
     * since isEmpty is called on them.
     */
    public final String validateCredentials(String u, String p) {
        String message = null;
        if (u.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(u).matches()) {
            message = getString(R.string.email_invalid);
        } else if (p.isEmpty()) {
            message = getString(R.string.enter_password);
        } else if (p.length() < 8) {
            message = getString(R.string.pw_length);
        } else if (p.length() > 20) {
            message = getString(R.string.pw_length2);
        }
        return message;
    }

    /**
     * Sends a Google ID token (type "g") or Facebook access token (type "f") with the device id
     * and two values read from preferences, each falling back to Api.keys[35] when unset. Success
     * goes straight to navigateAfterLogin; -9 offers a retry that calls this method again with the
     * same type and token; any other code is a toast.
     */
    public final void loginWithServer(String type, String token) {
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("t", token);
        params.put(Api.keys[5], Api.deviceId(this));
        String key = Api.keys[20];
        params.put(key, KeyValues.valueFor(key));
        String key2 = Api.keys[14];
        params.put(key2, preferences.getString(key2, Api.keys[35]));
        params.put(Api.keys[2], preferences.getString(Api.keys[33], Api.keys[35]));
        Requests.execute(this, new LoginRequest(this, type, params, new ResponseListener() {
            @Override
            public void onSuccess(String s) {
                navigateAfterLogin(Login.this, progressDialog);
            }

            @Override
            public void onError(int code, String msg) {
                progressDialog.dismiss();
                if (code == -9) {
                    retryDialog = UiUtils.retryDialog(retryDialog, Login.this, () -> loginWithServer(type, token));
                } else {
                    Toast.makeText(Login.this, msg, Toast.LENGTH_LONG).show();
                }
            }

        }));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared for every result, so any finished flow unlocks the guarded buttons.
        isBusy = false;
        if (requestCode == 235) {
            try {
                // getResult throws ApiException when sign-in did not succeed, and its status code
                // is shown in the toast.
                GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
                // A null account sends nothing and leaves the screen as it is.
                if (account != null) {
                    loginWithServer("g", account.getIdToken());
                }
            } catch (ApiException e) {
                progressDialog.dismiss();
                Toast.makeText(this, getString(R.string.unable_to_login) + ": " + e.getStatusCode(), Toast.LENGTH_LONG).show();
            }
        } else if (data != null && callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens Home when "tos" is true in preferences, otherwise Tos. The login activity is finished
     * and the dialog dismissed two seconds later, after the next activity has been started.
     */
    public static void navigateAfterLogin(Login loginActivity, Dialog progressDialog) {
        if (preferences.getBoolean("tos", false)) {
            loginActivity.startActivity(new Intent(loginActivity, Home.class));
        } else {
            loginActivity.startActivity(new Intent(loginActivity, Tos.class));
        }

        new Handler().postDelayed(() -> {
            loginActivity.finish();
            progressDialog.dismiss();
        }, 2000);
    }

    @Override
    public final void onDestroy() {
        // Dropping the manager stops later results from reaching callbacks tied to this activity.
        callbackManager = null;
        super.onDestroy();
    }

}
