/*
 * Keeps update-check settings in one private SharedPreferences file: the manifest URL to fetch and
 * a postponement of the update prompt. Every loader reads the stored value fresh and falls back to
 * a default when it is unset. Writers use apply(), so the values are saved asynchronously.
 */
package com.quavotro.anesthesialedger.data

import android.content.Context

object AppUpdateStore {
    private const val PREFS_NAME = "app_update_settings"
    private const val KEY_MANIFEST_URL = "manifest_url"
    private const val KEY_POSTPONED_VERSION_CODE = "postponed_version_code"
    private const val KEY_REMIND_AFTER_EPOCH_DAY = "remind_after_epoch_day"

    /**
     * A missing or blank stored value yields the built-in URL, so saving an all-whitespace string
     * (trimmed to "") brings the default back.
     */
    fun loadManifestUrl(context: Context): String =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString(KEY_MANIFEST_URL, null)
            ?.takeIf { it.isNotBlank() }
            ?: "https://app-updates.example/demo/update.json"

    fun saveManifestUrl(context: Context, url: String) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_MANIFEST_URL, url.trim())
            .apply()
    }

    /**
     * Returns 0 until postponeUpdatePrompt has run.
     */
    fun loadPostponedVersionCode(context: Context): Int =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getInt(KEY_POSTPONED_VERSION_CODE, 0)

    fun loadRemindAfterEpochDay(context: Context): Long =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getLong(KEY_REMIND_AFTER_EPOCH_DAY, 0L)

    /**
     * Writes the version code and the reminder day in a single edit, so the two are always saved
     * as a pair.
     */
    fun postponeUpdatePrompt(
        context: Context,
        versionCode: Int,
        remindAfterEpochDay: Long,
    ) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putInt(KEY_POSTPONED_VERSION_CODE, versionCode)
            .putLong(KEY_REMIND_AFTER_EPOCH_DAY, remindAfterEpochDay)
            .apply()
    }

}
