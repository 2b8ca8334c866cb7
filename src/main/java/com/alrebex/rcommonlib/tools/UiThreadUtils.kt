package com.alrebex.rcommonlib.tools

import android.os.Handler
import android.os.Looper

object UiThreadUtils {

    /** Runs the block now on the main thread, else posts it there. */
    fun runOnUiThread(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else Handler(Looper.getMainLooper()).post(block)
    }
}
