package com.google.firebase.dynamiclinks;

import android.net.Uri;

/**
 * Stand-in for Firebase Dynamic Links' short link (not served here).
 */
public interface ShortDynamicLink {

    Uri getShortLink();
}
