package com.alrebex;

/**
 * Hears when the app as a whole moves to the foreground or the background.
 */
public interface RAppLifecycleListener {

    void onForeground();

    void onBackground();
}
