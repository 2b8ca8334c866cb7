package com.alrebex.ow.core.manager

import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView

/**
 * Reports the items of a list that are shown on screen, a short while after it is asked to.
 */
class ExposureManager<T> {

    interface ExposureListener<T> {
        fun onExposure(position: Int, item: T)
    }

    private val handler = Handler(Looper.getMainLooper())
    private var listener: ExposureListener<T>? = null
    private var check: Runnable? = null

    /** With true, an item is reported only the first time it is shown. */
    private var onlyOnce = false
    private val reported = HashSet<Int>()

    fun setOnlyOnce(onlyOnce: Boolean) {
        this.onlyOnce = onlyOnce
    }

    fun setExposureListener(listener: ExposureListener<T>) {
        this.listener = listener
    }

    /** Schedules one check of the list's rows, replacing a check not yet run. */
    fun checkExposure(recyclerView: RecyclerView, list: List<T>) {
        cancel()
        check = Runnable {
            check = null
            val rect = Rect()
            for (i in 0 until recyclerView.childCount) {
                val child = recyclerView.getChildAt(i)
                val position = recyclerView.getChildAdapterPosition(child)
                if (position in list.indices && child.isShown && child.getGlobalVisibleRect(rect)
                    && (!onlyOnce || reported.add(position))) {
                    listener?.onExposure(position, list[position])
                }
            }
        }.also { handler.postDelayed(it, DELAY_MILLIS) }
    }

    /** Cancels a scheduled check. */
    fun cancel() {
        check?.let { handler.removeCallbacks(it) }
        check = null
    }

    /** Cancels any check and lets the listener go. */
    fun release() {
        cancel()
        listener = null
        reported.clear()
    }

    private companion object {
        const val DELAY_MILLIS = 500L
    }
}
