package com.alrebex.rcommonlib.utils

/**
 * `otherwise(ifTrue(cond) { ... }) { ... }`: one block runs when the condition holds, the other
 * when it does not, and the condition is handed back.
 */
object BooleanExt {

    fun ifTrue(cond: Boolean, block: () -> Unit): Boolean {
        if (cond) block()
        return cond
    }

    fun otherwise(ext: Boolean, block: () -> Unit): Boolean {
        if (!ext) block()
        return ext
    }
}
