package com.branevio.earn.helper;

import androidx.activity.ComponentActivity;

/**
 * The base of the app's screens.
 */
public class BaseAppCompat extends ComponentActivity {
}
