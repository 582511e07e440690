/*
 * Shared helpers for the Robolectric UI tests. launchLedger records every ActivityScenario it
 * starts in a file-level list, and ClosesLaunchedActivities, used as a JUnit rule, closes and
 * empties that list after each test. The ComposeTestRule extensions find bottom-bar tabs, wait for
 * text and answer a document picker through Robolectric's activity shadow, while screenshot
 * renders the window to a PNG. A test must launch through launchLedger for the rule's cleanup to
 * reach its activities.
 */
package com.quavotro.anesthesialedger

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.core.content.FileProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.quavotro.anesthesialedger.data.AppUpdateStore
import org.junit.rules.TestWatcher
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.junit.runner.Description
import java.io.File

internal val appContext: Context get() = ApplicationProvider.getApplicationContext()

// A closed loopback port: the startup update check gets a refusal at once and shows nothing.
internal const val CLOSED_UPDATE_URL = "https://127.0.0.1:9/update.json"

/**
 * Only launchLedger fills this list and only the rule empties it, after each test; activities
 * started any other way are never closed here.
 */
private val launched = mutableListOf<ActivityScenario<MainActivity>>()

/** Starts MainActivity as the launcher would, after pointing the update check at updateUrl. */
internal fun launchLedger(updateUrl: String = CLOSED_UPDATE_URL): ActivityScenario<MainActivity> {
    // The address is written before launch so the update check that runs at startup already reads
    // it.
    AppUpdateStore.saveManifestUrl(appContext, updateUrl)
    return ActivityScenario.launch(MainActivity::class.java).also { launched += it }
}

/**
 * Closes what a test launched: a dialog window left open would otherwise keep the next test's
 * Compose idling check from ever settling. FileProvider also caches each authority's roots in a
 * static map, which would still point at the previous test's cache folder.
 */
class ClosesLaunchedActivities : TestWatcher() {
    /**
     * TestWatcher calls this after every test, whether it passed or failed; clearing the list
     * stops a later test from closing the same scenarios again.
     */
    override fun finished(description: Description) {
        launched.forEach { it.close() }
        launched.clear()
        ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
    }
}

/** A bottom-bar tab; the home page has buttons with the same words. */
internal fun ComposeTestRule.tab(label: String) = onNode(hasText(label) and isSelectable())

internal fun ComposeTestRule.waitForText(text: String, timeoutMillis: Long = 10_000) {
    // The match is by substring, so a longer label that contains text also counts; if no node
    // appears within the timeout, waitUntil fails the test.
    waitUntil(timeoutMillis) { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }
}

/** Answers the picker the activity opened last with file, or cancels it; returns the request. */
internal fun ComposeTestRule.answerPicker(scenario: ActivityScenario<MainActivity>, file: File?): Intent {
    lateinit var request: Intent
    // A picker must already have been requested. onActivity runs the block at once, so request is
    // set before it is returned.
    scenario.onActivity { activity ->
        val started = shadowOf(activity).nextStartedActivityForResult
        request = started.intent
        val result = if (file == null) Activity.RESULT_CANCELED else Activity.RESULT_OK
        shadowOf(activity).receiveResult(started.intent, result, file?.let { Intent().setData(Uri.fromFile(it)) })
    }
    waitForIdle()
    return request
}

/** Draws the activity's window into a PNG. */
internal fun ActivityScenario<MainActivity>.screenshot(file: File) {
    onActivity { activity ->
        val view = activity.window.decorView
        // createBitmap rejects a zero width or height, which a window that has not been laid out
        // would give.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
