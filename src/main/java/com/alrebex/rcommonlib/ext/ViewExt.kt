/*
 * View helpers: dp to pixels, and rounded image loading with Glide.
 */
package com.alrebex.rcommonlib.ext

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

/**
 * Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 is 4.5 + 0.5 = 5 px.
 */
fun Context.dp2pxInt(dp: Float): Int = (dp * resources.displayMetrics.density + 0.5f).toInt()

/** Loads the image centre-cropped, with corners rounded by radiusDp. */
fun ImageView.loadRoundCentImage(url: String, radiusDp: Float) {
    Glide.with(this).load(url).transform(CenterCrop(), RoundedCorners(context.dp2pxInt(radiusDp))).into(this)
}
