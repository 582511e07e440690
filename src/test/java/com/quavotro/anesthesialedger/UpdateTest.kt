/*
 * Drives the app's update feature end to end against a local HTTPS UpdateServer that serves the
 * TemporaryFolder, and also calls the pure rules evaluateAppUpdate and
 * shouldShowStartupUpdatePrompt directly. publish writes the apk and its manifest into that
 * folder, and each UI test then launches the app with the manifest URL. Tests that open the update
 * screen first postpone version 63 until tomorrow, so the startup prompt stays hidden. Intents the
 * app starts are read back from Robolectric's shadows one at a time.
 */
package com.quavotro.anesthesialedger

import android.content.Intent
import android.provider.Settings
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.quavotro.anesthesialedger.data.AppUpdateStore
import com.quavotro.anesthesialedger.model.APP_UPDATE_APP_ID
import com.quavotro.anesthesialedger.model.AppUpdateDecision
import com.quavotro.anesthesialedger.model.AppUpdateManifest
import com.quavotro.anesthesialedger.model.evaluateAppUpdate
import com.quavotro.anesthesialedger.model.sha256Hex
import com.quavotro.anesthesialedger.model.shouldShowStartupUpdatePrompt
import com.quavotro.anesthesialedger.stubs.UpdateServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val closes = ClosesLaunchedActivities()
    @get:Rule val folder = TemporaryFolder()

    /**
     * Byte i is i*31 mod 251, so i=9 gives 279-251=28; a changed or reordered download therefore
     * fails assertArrayEquals.
     */
    private val apk = ByteArray(200_000) { (it * 31 % 251).toByte() }
    /**
     * Lazy because folder.root throws until the TemporaryFolder rule has created the folder, which
     * happens after construction.
     */
    private val server by lazy { UpdateServer(folder.root) }

    /**
     * The rules-only test never touches server, so for that test this first access starts a server
     * just to stop it.
     */
    @After fun stopServer() = server.close()

    /**
     * The default sha is the real hash of apk, so the download verifies; the rules test expects 63
     * to count as newer than APP_VERSION_CODE and 62 not.
     */
    private fun publish(versionCode: Int = 63, sha: String = sha256Hex(apk)) {
        File(folder.root, "app.apk").writeBytes(apk)
        val manifest = JSONObject()
            .put("schemaVersion", 1).put("appId", APP_UPDATE_APP_ID).put("channel", "demo")
            .put("versionCode", versionCode).put("versionName", "0.5.49")
            .put("apkUrl", server.url("app.apk")).put("apkFileName", "ledger-0.5.49.apk")
            .put("apkSha256", sha).put("apkSizeBytes", apk.size).put("releaseDate", "2026-12-20")
            .put("notes", JSONArray(listOf("修复统计排序", "导出更清晰")))
        File(folder.root, "update.json").writeText(manifest.toString())
    }

    /**
     * Going by the rules test, the prompt for 63 stays hidden while today is before the stored
     * remind-after day, which here is tomorrow.
     */
    private fun postponeUntilTomorrow(versionCode: Int = 63) =
        AppUpdateStore.postponeUpdatePrompt(appContext, versionCode, LocalDate.now().plusDays(1).toEpochDay())

    private fun openUpdateScreen(): ActivityScenario<MainActivity> {
        val scenario = launchLedger(server.url("update.json"))
        compose.tab("维护").performClick()
        compose.onNodeWithText("版本更新").performClick()
        return scenario
    }

    /**
     * nextStartedActivity removes the intent it returns, so successive calls give the settings
     * intent first and the installer second.
     */
    private fun nextStarted(scenario: ActivityScenario<MainActivity>): Intent {
        lateinit var intent: Intent
        scenario.onActivity { intent = shadowOf(it).nextStartedActivity }
        return intent
    }

    @Test
    fun checkDownloadsVerifiesAndOpensTheInstaller() {
        publish()
        postponeUntilTomorrow()
        val scenario = openUpdateScreen()
        compose.onNodeWithText(server.url("update.json")).assertExists()
        compose.onNodeWithText("检查更新").performClick()
        compose.waitForText("请允许安装未知应用")
        compose.onNodeWithText("新版本 0.5.49").assertExists()
        // Installing unknown apps is not yet allowed, so the first thing started is the settings
        // screen for that permission.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, nextStarted(scenario).action)

        shadowOf(appContext.packageManager).setCanRequestPackageInstalls(true)
        compose.onNodeWithText("安装更新").performClick()
        val install = nextStarted(scenario)
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // Reading the granted content URI back proves the installer receives exactly the served
        // bytes.
        val delivered = appContext.contentResolver.openInputStream(install.data!!)!!.use { it.readBytes() }
        assertArrayEquals(apk, delivered)
    }

    @Test
    fun aChecksumMismatchIsRefusedAndTheFileDropped() {
        // A well-formed 64-character hex value that is not the apk's hash passes the manifest
        // rules, so the failure can only come from verifying the downloaded file.
        publish(sha = "0".repeat(64))
        postponeUntilTomorrow()
        openUpdateScreen()
        compose.onNodeWithText("检查更新").performClick()
        compose.waitForText("检查更新失败：安装包校验失败")
        assertFalse(File(appContext.cacheDir, "updates/ledger-0.5.49.apk").exists())
    }

    @Test
    fun savedAddressIsCheckedAndAnUpToDateVersionSaysSo() {
        publish(versionCode = APP_VERSION_CODE)
        launchLedger(CLOSED_UPDATE_URL)
        compose.tab("维护").performClick()
        compose.onNodeWithText("版本更新").performClick()
        // hasSetTextAction selects the editable field rather than a plain label carrying the same
        // text.
        compose.onNode(hasText("更新源地址") and hasSetTextAction()).performTextReplacement(server.url("update.json"))
        compose.onNodeWithText("保存源").performClick()
        assertEquals(server.url("update.json"), AppUpdateStore.loadManifestUrl(appContext))
        compose.onNodeWithText("检查更新").performClick()
        compose.waitForText("当前已经是最新版本")
    }

    @Test
    fun startupPromptCanBePostponedUntilTomorrowOrOpenTheUpdateScreen() {
        publish()
        launchLedger(server.url("update.json"))
        // Nothing is postponed yet, so the prompt appears at launch without opening the update
        // screen.
        compose.waitForText("发现新版本 0.5.49")
        compose.onNodeWithText("暂不更新").performClick()
        compose.onAllNodesWithText("发现新版本 0.5.49").assertCountEquals(0)
        assertEquals(63, AppUpdateStore.loadPostponedVersionCode(appContext))
        assertEquals(LocalDate.now().plusDays(1).toEpochDay(), AppUpdateStore.loadRemindAfterEpochDay(appContext))

        // Postponing one version does not hide the next one.
        publish(versionCode = 64)
        launchLedger(server.url("update.json"))
        compose.waitForText("发现新版本 0.5.49")
        // onNodeWithText matches the whole text by default, so this finds the button reading
        // exactly 更新 and not 暂不更新.
        compose.onNodeWithText("更新").performClick()
        compose.onNodeWithText("新版本 0.5.49").assertExists()
        compose.onNodeWithText("• 修复统计排序").assertExists()
    }

    @Test
    fun manifestRulesRejectWhatCannotBeInstalledSafely() {
        // "a".repeat(64) is a well-formed hex hash, so this manifest passes every rule, and each
        // copy below breaks exactly one field.
        val good = AppUpdateManifest(1, APP_UPDATE_APP_ID, "demo", 63, "0.5.49", "https://127.0.0.1/app.apk", "app.apk", "a".repeat(64), 1, false, "", emptyList())
        assertEquals(AppUpdateDecision.Available(good), evaluateAppUpdate(good, APP_VERSION_CODE))
        assertEquals(AppUpdateDecision.NoUpdate("当前已经是最新版本"), evaluateAppUpdate(good.copy(versionCode = 62), APP_VERSION_CODE))
        // Because each case changes a single field, each reason maps to one rule: schema, app id,
        // channel, plain HTTP, malformed hash and a path-escaping file name.
        listOf(
            good.copy(schemaVersion = 2) to "更新清单版本不支持",
            good.copy(appId = "other.app") to "更新清单不属于当前 App",
            good.copy(channel = "beta") to "更新通道不匹配",
            good.copy(apkUrl = "http://127.0.0.1/app.apk") to "安装包地址必须使用 HTTPS",
            good.copy(apkSha256 = "xyz") to "安装包校验值无效",
            good.copy(apkFileName = "../app.apk") to "本地安装文件名必须是安全的 .apk 文件名",
        ).forEach { (manifest, reason) -> assertEquals(AppUpdateDecision.Rejected(reason), evaluateAppUpdate(manifest, APP_VERSION_CODE)) }

        val available = AppUpdateDecision.Available(good)
        // Going by these assertions, the arguments are the postponed version, the remind-after day
        // and today: with 63 postponed until day 101, day 100 hides the prompt, day 101 shows it,
        // a postponement of 62 does not hide 63, and NoUpdate never prompts.
        assertFalse(shouldShowStartupUpdatePrompt(available, 63, 101, 100))
        assertTrue(shouldShowStartupUpdatePrompt(available, 63, 101, 101))
        assertTrue(shouldShowStartupUpdatePrompt(available, 62, 101, 100))
        assertFalse(shouldShowStartupUpdatePrompt(AppUpdateDecision.NoUpdate(""), 0, 0, 100))
    }
}
