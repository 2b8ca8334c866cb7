package com.alrebex.rcommonlib.glide

/** The SDK's Glide is the Glide library itself. */
typealias Glide = com.bumptech.glide.Glide
