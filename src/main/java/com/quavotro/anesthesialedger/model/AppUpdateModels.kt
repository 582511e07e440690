/*
 * Parses an update manifest from JSON and decides whether it offers a usable newer build. It also
 * decides whether to prompt at startup and which release notes to show. Parsing fills defaults for
 * missing keys, leaving evaluateAppUpdate to reject them.
 */
package com.quavotro.anesthesialedger.model

import java.security.MessageDigest
import org.json.JSONObject

const val DEFAULT_UPDATE_MANIFEST_URL =
    "https://app-updates.example/demo/update.json"

const val APP_UPDATE_APP_ID: String = "com.quavotro.anesthesialedger"
const val APP_UPDATE_CHANNEL: String = "demo"

/**
 * Malformed JSON throws JSONException, while absent keys become empty strings, 0 or false.
 */
fun parseAppUpdateManifest(json: String): AppUpdateManifest {
    val root = JSONObject(json)
    val notes = root.optJSONArray("notes")?.let { array ->
        (0 until array.length()).map { index -> array.optString(index).trim() }.filter { it.isNotBlank() }
    }.orEmpty()

    return AppUpdateManifest(
        schemaVersion = root.optInt("schemaVersion", 0),
        appId = root.optString("appId"),
        channel = root.optString("channel"),
        versionCode = root.optInt("versionCode", 0),
        versionName = root.optString("versionName"),
        apkUrl = root.optString("apkUrl"),
        apkFileName = root.optString("apkFileName"),
        apkSha256 = root.optString("apkSha256"),
        apkSizeBytes = root.optLong("apkSizeBytes", 0L),
        mandatory = root.optBoolean("mandatory", false),
        releaseDate = root.optString("releaseDate"),
        notes = notes,
    )
}

/**
 * The first failing check decides the result.
 */
fun evaluateAppUpdate(
    manifest: AppUpdateManifest,
    currentVersionCode: Int,
    expectedAppId: String = APP_UPDATE_APP_ID,
    expectedChannel: String = APP_UPDATE_CHANNEL,
): AppUpdateDecision {
    return when {
        manifest.schemaVersion != 1 -> AppUpdateDecision.Rejected("更新清单版本不支持")
        manifest.appId != expectedAppId -> AppUpdateDecision.Rejected("更新清单不属于当前 App")
        manifest.channel != expectedChannel -> AppUpdateDecision.Rejected("更新通道不匹配")
        // This runs before the URL and checksum checks, so versionCode 5 against current 5 gives
        // NoUpdate even with an http apkUrl.
        manifest.versionCode <= currentVersionCode -> AppUpdateDecision.NoUpdate("当前已经是最新版本")
        !manifest.apkUrl.isHttpsUrl() -> AppUpdateDecision.Rejected("安装包地址必须使用 HTTPS")
        // The checksum must be exactly 64 hex characters
        !manifest.apkSha256.trim().let { sha -> sha.length == 64 && sha.all { it in '0'..'9' || it in 'a'..'f' || it in 'A'..'F' } } -> AppUpdateDecision.Rejected("安装包校验值无效")
        !isSafeApkFileName(manifest.apkFileName) -> AppUpdateDecision.Rejected("本地安装文件名必须是安全的 .apk 文件名")
        else -> AppUpdateDecision.Available(manifest)
    }
}

/**
 * With version 12 postponed and a remind-after day of 100, version 12 gives false on day 99 and
 * true on day 100, while version 13 always gives true.
 */
fun shouldShowStartupUpdatePrompt(
    decision: AppUpdateDecision,
    postponedVersionCode: Int,
    remindAfterEpochDay: Long,
    todayEpochDay: Long,
): Boolean {
    if (decision !is AppUpdateDecision.Available) return false
    val manifest = decision.manifest
    return manifest.versionCode != postponedVersionCode || todayEpochDay >= remindAfterEpochDay
}

fun summarizeUpdateNotes(
    notes: List<String>,
    maxNotes: Int = 3,
): AppUpdateNotesSummary {
    // Blank notes are dropped, and if none remain one default note is used, so the notes list is
    // never empty.
    val clean = notes.map { it.trim() }.filter { it.isNotBlank() }.ifEmpty {
        listOf("本次更新包含体验优化和问题修复。")
    }
    // A maxNotes below 1 acts as 1, and five notes with maxNotes 3 give overflowCount 2.
    val visible = clean.take(maxNotes.coerceAtLeast(1))
    return AppUpdateNotesSummary(
        notes = visible,
        overflowCount = (clean.size - visible.size).coerceAtLeast(0),
    )
}

fun String.isHttpsUrl(): Boolean = trim().startsWith("https://", ignoreCase = true)

/**
 * Rejects blank names, names not ending in .apk, and any name containing a slash or backslash.
 */
fun isSafeApkFileName(fileName: String): Boolean {
    val name = fileName.trim()
    return name.isNotBlank() &&
        name.endsWith(".apk", ignoreCase = true) &&
        !name.contains("/") &&
        !name.contains("\\")
}

fun sha256Hex(bytes: ByteArray): String {
    val digest = MessageDigest.getInstance("SHA-256").digest(bytes)
    // Masking with 0xff keeps negative bytes as two hex digits, so -1 becomes ff.
    return digest.joinToString(separator = "") { byte -> "%02x".format(byte.toInt() and 0xff) }
}
