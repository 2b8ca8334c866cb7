/*
 * Shows the signed-in user's profile and lets them change the name, the password or the avatar.
 * onAttachedToWindow loads the profile and sets editField to 2 for a name or 4 for a password as
 * the user picks a row; updateProfileField sends the typed value together with that number and
 * acts on the same number when the reply comes. An avatar tap asks for image-read permission,
 * onRequestPermissionsResult opens the picker, and the picked image is uploaded as Base64 JPEG. A
 * password or avatar change sets result code 9 and closes the screen.
 */
package com.branevio.earn.account;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

import com.branevio.earn.R;
import com.branevio.earn.Tos;
import com.branevio.earn.helper.BaseAppCompat;

import api.Api;
import api.ProfileRequest;
import api.Requests;
import api.UpdateProfileRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;

import listener.ResponseListener;

import util.UiUtils;

public class Profile extends BaseAppCompat {

    public Dialog progressDialog, retryDialog, photoDialog, cancelDialog, confirmDialog;

    public ImageView avatarView;

    public TextView usernameView, valueView, subtitleView, labelView, titleView;

    public LinearLayout editLayout;

    public EditText nameField, emailField, phoneField, passwordField;

    /**
     * Selects the field an update targets: 0 for none, 2 for name, 4 for password; 3 is also
     * handled on success. It is sent to the server as a string.
     */
    public int editField;

    public ActivityResultLauncher<Intent> imagePickerLauncher;

    public static final int NO_RESULT = 0;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.profile);

        progressDialog = UiUtils.loadingDialog(this);

        avatarView = findViewById(R.id.avatar);
        usernameView = findViewById(R.id.name);
        valueView = findViewById(R.id.value);
        subtitleView = findViewById(R.id.email);
        labelView = findViewById(R.id.field);
        editLayout = findViewById(R.id.editlayout);
        titleView = findViewById(R.id.title);
        nameField = findViewById(R.id.edit);
        passwordField = findViewById(R.id.pword);
        // On Android 13 (TIRAMISU) and later, the images permission is requested; earlier versions
        // request external storage read. Request code 131 is matched in
        // onRequestPermissionsResult.
        avatarView.setOnClickListener(v -> requestPermissions(new String[]{Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE}, 131));
        // Any editor action sends the name field with whatever editField holds at that moment, and
        // consumes the action.
        nameField.setOnEditorActionListener((v, actionId, event) -> {
            updateProfileField(nameField.getText().toString());
            return true;
        });

        // A new name is sent as typed. A password has the same bounds as email login: empty,
        // under 8 or over 20 characters is rejected before any request.
        findViewById(R.id.pwconfirm).setOnClickListener(v -> {
            String pw = passwordField.getText().toString();
            // editField 2 sends the name field; every other value, 0 included, goes through the
            // password checks.
            if (editField == 2) {
                updateProfileField(nameField.getText().toString());
            } else if (pw.isEmpty()) {
                UiUtils.showMessage(this, getString(R.string.enter_pw), false);
            } else if (pw.length() < 8) {
                UiUtils.showMessage(this, getString(R.string.pw_length), false);
            } else if (pw.length() > 20) {
                UiUtils.showMessage(this, getString(R.string.pw_length2), false);
            } else {
                updateProfileField(pw);
            }
        });

        // Registered in onCreate, because a result launcher must be registered before the activity
        // is started.
        imagePickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                activityResult -> {
                    if (activityResult.getResultCode() == RESULT_OK) {
                        Intent data = activityResult.getData();
                        if (data != null) {
                            try {
                                // The stream is decoded to a bitmap, re-encoded as JPEG at quality
                                // 100, then Base64-encoded without line breaks and sent under
                                // "av". A stream that does not decode gives a null bitmap, and the
                                // compress call on it throws into the catch below.
                                InputStream inputStream = getContentResolver().openInputStream(data.getData());
                                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                                inputStream.close();

                                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                                byte[] byteArray = byteArrayOutputStream.toByteArray();
                                String profileImageString = Base64.encodeToString(byteArray, Base64.NO_WRAP);
                                progressDialog.show();
                                HashMap<String, String> params = new HashMap<>();
                                params.put("av", profileImageString);
                                Requests.execute(this, new UpdateProfileRequest(this, params, new ResponseListener() {
                                    @Override
                                    public void onSuccess(String s) {
                                        // Result code 9 is set before finishing, as for a password
                                        // change; the bitmap is then set on the view of the
                                        // finishing screen.
                                        setResult(9);
                                        finish();
                                        progressDialog.dismiss();
                                        Toast.makeText(Profile.this, "Update successful", Toast.LENGTH_LONG).show();
                                        avatarView.setImageBitmap(bitmap);
                                    }

                                    @Override
                                    public void onError(int code, String msg) {
                                        progressDialog.dismiss();
                                        Toast.makeText(Profile.this, msg, Toast.LENGTH_LONG).show();
                                    }
                                }));
                            } catch (Exception | OutOfMemoryError e) {
                                Toast.makeText(Profile.this, "An error occurred", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The profile is loaded each time the window attaches; success only dismisses the dialog,
        // and an error closes the screen through finishOnError.
        progressDialog.show();
        Requests.execute(this, new ProfileRequest(this, new ResponseListener() {
            @Override
            public void onSuccessMap(HashMap<String, String> map) {
                progressDialog.dismiss();
            }

            @Override
            public void onError(int code, String msg) {
                finishOnError(code, msg);
            }
        }));

        findViewById(R.id.back).setOnClickListener(v -> finish());

        // Tapping the name opens the shared edit layout in name mode.
        usernameView.setOnClickListener(v -> {
            labelView.setText(R.string.enter_new_name);
            editLayout.setVisibility(View.VISIBLE);
            editField = 2;
        });

        findViewById(R.id.pw).setOnClickListener(v -> {
            titleView.setText(R.string.locked_h3);
            labelView.setText(R.string.enter_pw);
            editLayout.setVisibility(View.VISIBLE);
            subtitleView.setText(getString(R.string.cancel));
            // The email line serves as a cancel link while a password is being entered; cancel
            // hides the layout, clears the password, shows valueView again, removes this listener
            // and resets editField to 0.
            subtitleView.setOnClickListener(v2 -> {
                editLayout.setVisibility(View.GONE);
                passwordField.setText("");
                valueView.setVisibility(View.VISIBLE);
                subtitleView.setOnClickListener(null);
                subtitleView.setText("");
                editField = 0;
            });
            editField = 4;
        });

        findViewById(R.id.contact).setOnClickListener(v -> {
            Intent emailIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:" + getString(R.string.app_email)));
            startActivity(Intent.createChooser(emailIntent, "Contact us"));
        });

        findViewById(R.id.privacy).setOnClickListener(v -> {
            Intent intent = new Intent(this, Tos.class);
            intent.putExtra("l", getString(R.string.privacy));
            startActivity(intent);
        });

    }

    /**
     * Sends value with the field number taken from editField at call time; a new password, for
     * example, goes as field "4". The success handler reads editField again when the response
     * arrives, so it follows the mode in effect then. Code -9 offers a retry that calls this
     * method again with the same value; -1 shows a message dialog; other errors are a toast.
     */
    public final void updateProfileField(String value) {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        int field = editField;
        ResponseListener listener = new ResponseListener() {
            @Override
            public void onError(int code, String msg) {
                progressDialog.dismiss();
                if (code == -9) {
                    retryDialog = UiUtils.retryDialog(retryDialog, Profile.this, () -> updateProfileField(value));
                } else if (code == -1) {
                    UiUtils.showMessage(Profile.this, msg, false);
                } else {
                    Toast.makeText(Profile.this, msg, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(String s) {
                progressDialog.dismiss();
                if (editField == 2) {
                    usernameView.setText(value);
                } else if (editField == 3) {
                    editLayout.setVisibility(View.GONE);
                    titleView.setText(s);
                    titleView.setVisibility(View.VISIBLE);
                } else if (editField == 4) {
                    passwordField.setText("");
                }
                Toast.makeText(Profile.this, "Update successful", Toast.LENGTH_LONG).show();
                // a password change closes the screen
                if (editField == 4) {
                    setResult(9);
                    finish();
                }
            }
        };
        HashMap<String, String> params = new HashMap<>();
        params.put(Api.keys[39], value);
        params.put(Api.keys[34], String.valueOf(field));
        Requests.execute(this, new UpdateProfileRequest(this, params, listener));
    }

    /**
     * Closes the screen after a failed load unless a retry dialog is showing, so a pending retry
     * keeps the activity open.
     */
    void finishOnError(int code, String msg) {
        Toast.makeText(Profile.this, msg, Toast.LENGTH_LONG).show();
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (retryDialog == null || !retryDialog.isShowing()) {
            finish();
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 131) {
            // A denied or empty result does nothing; only a granted first permission opens the
            // picker.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                imagePickerLauncher.launch(intent);
            }
        }
    }

}
