package com.quavotro.anesthesialedger

import androidx.compose.ui.test.junit4.createEmptyComposeRule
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
        val scenario = launchLedger(System.getProperty("update.url") ?: CLOSED_UPDATE_URL)
        compose.waitForIdle()
        val file = File("target/screenshots/launch.png").absoluteFile
        scenario.screenshot(file)
        println("Screenshot of the first screen: $file")
    }
}
