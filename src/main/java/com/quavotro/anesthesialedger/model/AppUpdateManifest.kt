/*
 * Holds the update manifest's fields, filled by parseAppUpdateManifest and vetted by
 * evaluateAppUpdate before any update is offered.
 */
package com.quavotro.anesthesialedger.model

data class AppUpdateManifest(
    val schemaVersion: Int,
    val appId: String,
    val channel: String,
    val versionCode: Int,
    val versionName: String,
    val apkUrl: String,
    val apkFileName: String,
    val apkSha256: String,
    val apkSizeBytes: Long,
    val mandatory: Boolean,
    val releaseDate: String,
    val notes: List<String>,
)
