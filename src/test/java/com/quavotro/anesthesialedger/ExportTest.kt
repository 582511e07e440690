package com.quavotro.anesthesialedger

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.quavotro.anesthesialedger.data.CaseRecordStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class ExportTest {
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val closes = ClosesLaunchedActivities()
    @get:Rule val folder = TemporaryFolder()

    private fun openExport() = run {
        CaseRecordStore.save(appContext, listOf(savedRecord("case-1", "胆囊切除", LocalDate.now(), "qd8-drug-001" to 2.0)))
        val scenario = launchLedger()
        compose.onNodeWithText("胆囊切除").performClick()
        compose.onNodeWithText("胆囊切除").performClick()
        compose.onNodeWithText("导出").performClick()
        scenario
    }


    @Test
    fun savePdfWritesTheChosenTemplateToThePickedFileAndACancelWritesNothing() {
        val scenario = openExport()
        compose.onNodeWithText("表格版").performClick()
        compose.onNodeWithText("保存PDF").performClick()
        compose.answerPicker(scenario, null)
        assertEquals(null, ShadowToast.getTextOfLatestToast())

        val target = folder.newFile("export.pdf")
        compose.onNodeWithText("保存PDF").performClick()
        val request = compose.answerPicker(scenario, target)
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.action)
        assertEquals("application/pdf", request.type)
        assertEquals("PDF 已保存", ShadowToast.getTextOfLatestToast())
        val pdf = target.readBytes().toString(Charsets.ISO_8859_1)
        assertTrue(pdf.startsWith("%PDF"))
        // A short record fits the table template's single page.
        assertTrue(pdf.contains("/Type /Pages /Kids [5 0 R] /Count 1"))
    }

    @Test
    fun shareImageSendsThePngThroughTheFileProvider() {
        val scenario = openExport()
        compose.onNodeWithText("分享图片").performClick()
        lateinit var chooser: Intent
        scenario.onActivity { chooser = shadowOf(it).nextStartedActivity }
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("image/png", send.type)
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        @Suppress("DEPRECATION")
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.quavotro.anesthesialedger.fileprovider", uri.authority)
        val png = appContext.contentResolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it) }
        assertEquals(1080, png.width)
        assertFalse(ShadowToast.getTextOfLatestToast().orEmpty().startsWith("分享图片失败"))
    }
}
