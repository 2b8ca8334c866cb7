package com.alrebex.core

import androidx.annotation.LayoutRes
import com.alrebex.open.R

/**
 * The template an ad unit renders its offer in.
 */
data class Template(val templateId: Int, @LayoutRes val layoutId: Int)

/**
 * A unit's settings. No settings server is in this project, so every unit gets the defaults that
 * ship with the SDK.
 */
data class UnitSetting(val unitId: String, val template: Template = Template(1, R.layout.roulax_splash_template_1))

/**
 * The base of the SDK's ads: the unit's setting and template, and the ad's format.
 */
abstract class BaseAd(unitId: String) {

    val setting = UnitSetting(unitId)

    val template: Template
        get() = setting.template

    /** The format reported with the ad's events is its type id. */
    val format: Int
        get() = getAdType()

    abstract fun getAdType(): Int
}
