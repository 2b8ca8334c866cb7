/*
 * Puts text on the system clipboard as a plain-text clip labelled with the app name, then shows a
 * short "Copied" toast.
 */
package com.branevio.earn.account;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

public class Wallet {

    /** Copies the text to the clipboard and says so. */
    public static void copy(Activity activity, View view, String text) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(activity.getString(com.branevio.earn.R.string.app_name), text));
        Toast.makeText(activity, "Copied", Toast.LENGTH_SHORT).show();
    }
}
