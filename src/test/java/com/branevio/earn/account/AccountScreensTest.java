/*
 * Tests the account screens against a local app server. setUp starts the server, signs an account
 * in through the app's own config and login requests, and builds Home. Each test opens a screen
 * the way a user would, by clicking a Home button and building the activity from the intent Home
 * started. It then drives the screen's fields and checks both its views and the account the server
 * stored.
 */
package com.branevio.earn.account;

import static com.branevio.earn.ServerSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.TextView;

import com.branevio.earn.Home;
import com.branevio.earn.R;
import com.branevio.earn.ServerSupport;
import com.branevio.earn.Tos;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import api.Api;
import standin.AppServer;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    private AppServer server;
    private Home home;

    @Before
    public void setUp() throws Exception {
        server = ServerSupport.start();
        Activity start = Robolectric.buildActivity(Activity.class).setup().get();
        ServerSupport.signIn(start, "ann@mail.example", "password1", "none");
        home = Robolectric.buildActivity(Home.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The started intent must target the expected screen, and the screen is built from that same
     * intent so it gets whatever extras Home put in.
     */
    private <T extends Activity> T open(Class<T> screen, int button) {
        home.findViewById(button).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private AppServer.Account account() {
        return server.accounts.get("ann@mail.example");
    }

    @Test
    public void profileChangesNameAndPassword() throws Exception {
        Profile profile = open(Profile.class, R.id.profile);
        // Profile shows its progress dialog while it loads the account, and edits start only after
        // the dialog closes.
        waitFor(() -> !profile.progressDialog.isShowing());

        profile.usernameView.performClick();
        profile.nameField.setText("Annie");
        // The name is sent two ways, by the keyboard's done action and by the confirm button, and
        // the server's stored name is checked after each.
        profile.nameField.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> profile.usernameView.getText().toString().equals("Annie"));
        assertEquals("Annie", account().name);
        profile.usernameView.performClick();
        profile.nameField.setText("Anna");
        profile.findViewById(R.id.pwconfirm).performClick();
        waitFor(() -> profile.usernameView.getText().toString().equals("Anna"));
        assertEquals("Anna", account().name);

        profile.findViewById(R.id.pw).performClick();
        // The seven-character "short12" is refused with the pw_length message and leaves no
        // progress dialog showing. The nine-character "longer123" goes through.
        profile.passwordField.setText("short12");
        profile.findViewById(R.id.pwconfirm).performClick();
        assertEquals(profile.getString(R.string.pw_length), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(profile.progressDialog.isShowing());

        profile.passwordField.setText("longer123");
        profile.findViewById(R.id.pwconfirm).performClick();
        // A successful password change closes Profile.
        waitFor(profile::isFinishing);
        assertEquals("longer123", account().password);
    }

    @Test
    public void profileUploadsAvatarAfterPermissionAndPicker() throws Exception {
        Profile profile = open(Profile.class, R.id.profile);
        waitFor(() -> !profile.progressDialog.isShowing());
        profile.avatarView.performClick();
        // Tapping the avatar first asks for a permission with request code 131. Granting it by
        // hand then opens an ACTION_PICK picker.
        assertEquals(131, shadowOf(profile).getLastRequestedPermission().requestCode);
        profile.onRequestPermissionsResult(131, new String[]{"images"}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4x4 PNG is registered as the content behind the picked Uri so Profile reads real image
        // bytes. The upload counts as done when Profile finishes and the account has an avatar.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri image = Uri.parse("content://media/picked/1");
        shadowOf(profile.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        waitFor(profile::isFinishing);
        assertNotNull(account().avatar);
    }

    @Test
    public void profileClosesWhenLoadFails() throws Exception {
        // Overwriting the stored session makes the profile load fail, and Profile is expected to
        // close.
        PreferenceManager.getDefaultSharedPreferences(home).edit().putString("session", "expired").apply();
        Profile profile = open(Profile.class, R.id.profile);
        waitFor(profile::isFinishing);
    }

    @Test
    public void refsShowsCodeLinkCountsAndShares() throws Exception {
        Activity friend = Robolectric.buildActivity(Activity.class).setup().get();
        String code = Api.userCode(home);
        // A second account signs in with the first account's code, and then the first account
        // signs in again so the session is its own.
        ServerSupport.signIn(friend, "bob@mail.example", "password2", code);
        ServerSupport.signIn(friend, "ann@mail.example", "password1", "none");

        home.findViewById(R.id.refs).performClick();
        // Refs is only created here, not started, and the fb click is expected to start nothing
        // until the screen is started and resumed.
        ActivityController<Refs> controller = Robolectric.buildActivity(Refs.class, shadowOf(home).getNextStartedActivity()).create();
        Refs refs = controller.get();
        refs.findViewById(R.id.fb).performClick();
        assertNull(shadowOf(refs).getNextStartedActivity());
        controller.start().resume().visible();
        assertEquals(code, ((TextView) refs.findViewById(R.id.ref)).getText().toString());
        // Once the loading dialog closes, the link saved under rwlink starts with the wvv string
        // and "?link=", followed by a URL-encoded https address whose query carries "iby="
        // (encoded as %3D) and the code.
        waitFor(() -> !refs.loadingDialog.isShowing());
        String link = Home.prefs.getString("rwlink", null);
        assertTrue(link.startsWith(refs.getString(R.string.wvv) + "?link=https%3A%2F%2F"));
        assertTrue(link.contains("iby%3D" + code));
        assertEquals(link, refs.linkView.getText().toString());
        // The count of 1 is the second account's sign-in with this code.
        assertEquals("1", refs.countView.getText().toString());
        assertTrue(refs.messageView.getText().toString().contains("50 coins"));

        // Share copies the link to the clipboard. The fb intent's data carries the link as a
        // URL-encoded href, and the whatsapp button sends an ACTION_SEND to that package with the
        // link on the last line of the text.
        refs.shareView.performClick();
        ClipboardManager clipboard = (ClipboardManager) refs.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        refs.findViewById(R.id.fb).performClick();
        assertTrue(shadowOf(refs).getNextStartedActivity().getDataString().contains("href=" + URLEncoder.encode(link, "UTF-8")));

        refs.findViewById(R.id.whatsapp).performClick();
        Intent share = shadowOf(refs).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n" + link));
    }

    @Test
    public void tosAcceptedOnceGoesHome() {
        // Started with no "l" extra, Tos loads the tos string as its page and shows accept.
        // Accepting stores tos as true, starts Home and finishes.
        Tos tos = Robolectric.buildActivity(Tos.class).setup().get();
        assertEquals(tos.getString(R.string.tos), shadowOf((WebView) tos.findViewById(R.id.page)).getLastLoadedUrl());
        View accept = tos.findViewById(R.id.accept);
        assertEquals(View.VISIBLE, accept.getVisibility());
        accept.performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(tos).getBoolean("tos", false));
        assertEquals(Home.class.getName(), shadowOf(tos).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tos.isFinishing());
    }
}
