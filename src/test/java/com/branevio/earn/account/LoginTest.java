/*
 * Robolectric tests that drive the Login activity against an AppServer started before each test
 * and stopped after it. The helpers start a fresh Login, fill and submit the email dialog, read
 * which activity Login opened, and answer the Google or Facebook sign-in screen with a chosen
 * result. Each test then checks the preferences, the views, the toasts or the server's account
 * map. The default SharedPreferences outlive one Login instance, so a value written during one
 * start() is seen by the next start() in the same test.
 */
package com.branevio.earn.account;

import static com.branevio.earn.ServerSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.branevio.earn.Home;
import com.branevio.earn.R;
import com.branevio.earn.ServerSupport;
import com.branevio.earn.Tos;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.AppServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private AppServer server;
    /**
     * The same default store Login reads and writes, so "d_key" and "tos" carry over from one
     * start() call to the next within a test.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() throws Exception {
        server = ServerSupport.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Login start() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // Login shows a progress dialog while it starts up. Waiting until it is hidden keeps a
        // test from clicking before start-up has finished.
        waitFor(() -> !login.progressDialog.isShowing());
        return login;
    }

    private void emailSignIn(Login login, String email, String password) {
        login.findViewById(R.id.email).performClick();
        // The dialog is read after the click, and the fields and the go button are looked up in it
        // rather than in the activity.
        Dialog dialog = login.loginDialog;
        ((EditText) dialog.findViewById(R.id.user)).setText(email);
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        dialog.findViewById(R.id.go).performClick();
    }

    private String opened(Login login) throws Exception {
        // peek leaves the intent queued, so the wait can poll for it. getNextStartedActivity then
        // removes it, which means each call needs a newly started activity.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity().getComponent().getClassName();
    }

    /** Clicks the button and answers the sign-in screen it starts. */
    private void signInScreen(Login login, int button, int resultCode, Intent result) {
        login.findViewById(button).performClick();
        // The started intent must exist, or the click started nothing for a result. receiveResult
        // hands the answer to Login's onActivityResult under that intent's request code.
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertNotNull(started);
        shadowOf(login).receiveResult(started.intent, resultCode, result);
    }

    @Test
    public void startFetchesConfigAndStartsAttributionWithItsKey() throws Exception {
        server.devKey = "none";
        start();
        assertNull(prefs.getString("d_key", null));
        // The server reads devKey on each request, so changing it between the two starts changes
        // only what the second start receives.
        server.devKey = "key-2";
        start();
        assertEquals("key-2", prefs.getString("d_key", null));
    }

    @Test
    public void emailSignInOpensTosFirstThenHome() throws Exception {
        Login login = start();
        emailSignIn(login, "ann@mail.example", "password1");
        assertEquals(Tos.class.getName(), opened(login));
        // Marking the terms as accepted before starting a new Login makes the same sign-in go to
        // Home instead of Tos.
        prefs.edit().putBoolean("tos", true).apply();
        login = start();
        emailSignIn(login, "ann@mail.example", "password1");
        assertEquals(Home.class.getName(), opened(login));
    }

    @Test
    public void emailDialogChecksInputThenShowsServerMessage() throws Exception {
        Login login = start();
        // An empty email and then a 7-character password are both rejected before any request is
        // made, which is why the server still holds no accounts.
        emailSignIn(login, "", "password1");
        assertEquals(login.getString(R.string.email_invalid), login.errorView.getText().toString());
        emailSignIn(login, "ann@mail.example", "short12");
        assertEquals(login.getString(R.string.pw_length), login.errorView.getText().toString());
        assertTrue(server.accounts.isEmpty());

        ServerSupport.signIn(login, "ann@mail.example", "password1", "none");
        // After ServerSupport.signIn with password1, a different password draws the server's
        // "Wrong password" refusal. The wait is needed because that text reaches errorView only
        // once the reply arrives.
        emailSignIn(login, "ann@mail.example", "password2");
        waitFor(() -> login.errorView.getText().toString().equals("Wrong password"));
    }

    @Test
    public void googleAndFacebookSignInsReachServer() throws Exception {
        signInScreen(start(), R.id.google, Activity.RESULT_OK, new Intent().putExtra("id_token", "g-token"));
        waitFor(() -> server.accounts.containsKey("g:g-token"));
        signInScreen(start(), R.id.facebook, Activity.RESULT_OK, new Intent().putExtra("access_token", "f-token"));
        waitFor(() -> server.accounts.containsKey("f:f-token"));
    }

    @Test
    public void cancelledSignInsLeaveButtonsUsable() throws Exception {
        Login login = start();
        signInScreen(login, R.id.google, Activity.RESULT_CANCELED, null);
        assertEquals(login.getString(R.string.unable_to_login) + ": 12501", ShadowToast.getTextOfLatestToast());
        signInScreen(login, R.id.facebook, Activity.RESULT_CANCELED, new Intent());
        // After both cancellations the tos button still starts Tos for a result, showing that the
        // screen still responds.
        login.findViewById(R.id.tos).performClick();
        assertEquals(Tos.class.getName(), shadowOf(login).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void emailRetryAfterNetworkFailureSignsIn() throws Exception {
        // A server bound to a free port and stopped at once leaves a URL nobody answers, so the
        // first email sign-in fails and Login shows its retry dialog.
        AppServer gone = new AppServer(0);
        gone.stop();
        System.setProperty("earn.server.url", gone.url());
        Login login = start();
        emailSignIn(login, "ann@mail.example", "password1");
        waitFor(() -> login.retryDialog != null && login.retryDialog.isShowing());

        // The property is pointed at the live server before retry is pressed, so the retried
        // request succeeds. It creates the account and opens Tos, since this test never stores
        // "tos".
        System.setProperty("earn.server.url", server.url());
        ((AlertDialog) login.retryDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Tos.class.getName(), opened(login));
        assertNotNull(server.accounts.get("ann@mail.example"));
    }

    @Test
    public void passwordResetChecksEmailThenAsksServer() throws Exception {
        Login login = start();
        login.findViewById(R.id.forgot).performClick();
        EditText email = login.forgotPasswordDialog.findViewById(R.id.email);
        // "ann@" has no domain, so it is rejected and "Invalid email" appears in statusView.
        email.setText("ann@");
        login.forgotPasswordDialog.findViewById(R.id.reset).performClick();
        assertEquals("Invalid email", login.statusView.getText().toString());

        email.setText("ann@mail.example");
        login.forgotPasswordDialog.findViewById(R.id.reset).performClick();
        waitFor(() -> !login.forgotPasswordDialog.isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(login.getString(R.string.app_name)));
    }
}
