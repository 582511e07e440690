package com.quavotro.anesthesialedger

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.quavotro.anesthesialedger.stubs.UpdateServer
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/**
 * Starts the app the way a device's launcher would, with Robolectric as the host, and saves the
 * first screen as target/screenshots/launch.png. Run by the README's start command only.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class AppLauncher {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun start() {
        // -Dupdate.folder=DIR serves DIR's update.json and .apk through the stand-in server.
        val server = System.getProperty("update.folder")?.let { UpdateServer(File(it)) }
        val scenario = launchLedger(server?.url("update.json") ?: CLOSED_UPDATE_URL)
        server?.let { compose.waitUntil(10_000) { it.requestCount > 0 } }
        compose.waitForIdle()
        val file = File("target/screenshots/launch.png").absoluteFile
        scenario.screenshot(file)
        println("Screenshot of the first screen: $file")
        server?.close()
    }
}
