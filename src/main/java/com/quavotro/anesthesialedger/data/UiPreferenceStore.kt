/*
 * Keeps one UI flag in private shared preferences: whether the pin guide was dismissed.
 */
package com.quavotro.anesthesialedger.data

import android.content.Context

object UiPreferenceStore {
    private const val PREFS_NAME = "ui_preferences"
    private const val KEY_PIN_GUIDE_DISMISSED = "pin_guide_dismissed_v1"

    /**
     * Reads false until `dismissPinGuide` has stored true.
     */
    fun isPinGuideDismissed(context: Context): Boolean {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getBoolean(KEY_PIN_GUIDE_DISMISSED, false)
    }

    fun dismissPinGuide(context: Context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(KEY_PIN_GUIDE_DISMISSED, true)
            .apply()
    }
}
