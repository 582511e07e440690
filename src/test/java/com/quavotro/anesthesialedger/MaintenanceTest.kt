/*
 * Drives the maintenance tab of MainActivity under Robolectric: its sub-screens, the help manual's
 * collapsible sections and the record backup dialog. Export and import in that dialog go through
 * answerPicker, using files in a TemporaryFolder. Tests seed records by writing CaseRecordStore
 * before launchLedger, and corruptPrimary breaks the stored JSON so that startup reports a read
 * problem. After each UI step the tests read the store back, to show when the data actually
 * changes.
 */
package com.quavotro.anesthesialedger

import android.content.Context
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.espresso.Espresso.pressBack
import com.quavotro.anesthesialedger.data.CaseRecordStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class MaintenanceTest {
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val closes = ClosesLaunchedActivities()
    @get:Rule val folder = TemporaryFolder()

    /**
     * These are built when the test class is constructed, before any launch; the fixed ids let
     * tests check which records remain and in what order.
     */
    private val first = savedRecord("case-1", "胆囊切除", LocalDate.now(), "qd8-drug-001" to 2.0)
    private val second = savedRecord("case-2", "疝修补", LocalDate.now(), "qd8-drug-002" to 1.0)


    private fun openBackupDialog() {
        compose.tab("维护").performClick()
        compose.onNodeWithText("记录备份与恢复").performScrollTo().performClick()
    }

    private fun corruptPrimary() {
        // commit writes synchronously, so the broken JSON is already stored when launchLedger
        // starts the activity.
        appContext.getSharedPreferences("case_records", Context.MODE_PRIVATE).edit().putString("records_json", "{broken").commit()
    }

    @Test
    fun maintenanceOpensEachScreenAndBackFollowsGoBack() {
        launchLedger()
        compose.tab("维护").performClick()
        // Each entry opens its own screen, and back returns to the maintenance list, which the
        // test recognises by the help entry's subtitle.
        listOf("使用说明" to "快速开始", "版本更新" to "更新源地址", "价格管理" to "价格表维护").forEach { (entry, content) ->
            compose.onNodeWithText(entry).performScrollTo().performClick()
            compose.onNodeWithText(content).assertExists()
            pressBack()
            compose.onNodeWithText("查看记账、套餐、统计、导出和维护流程").assertExists()
        }
        compose.onNodeWithText("套餐管理").performClick()
        compose.onNodeWithText("新增套餐").assertExists()
        // Back from package management lands on the home page, not on maintenance, so the test
        // checks for 最近记录.
        pressBack()
        compose.onNodeWithText("最近记录").assertExists()
        openBackupDialog()
        compose.onNodeWithText("导出记录").assertExists()
    }

    @Test
    fun helpShowsEverySectionAndEachOpensAndCloses() {
        launchLedger()
        compose.tab("维护").performClick()
        compose.onNodeWithText("使用说明").performClick()
        // Scrolling to every title shows that each section is in the list, even one that starts
        // off screen.
        HelpManualSections.forEach { compose.onNode(hasScrollAction()).performScrollToNode(hasText(it.title)) }
        val section = HelpManualSections.first { it.title == "版本更新" }
        val bullet = "• " + section.items.first()
        // Sections start collapsed: the bullet is absent until its title is tapped, and a second
        // tap hides it again.
        compose.onAllNodesWithText(bullet).assertCountEquals(0)
        compose.onNodeWithText(section.title).performScrollTo().performClick()
        compose.onNodeWithText(bullet).assertExists()
        compose.onNodeWithText(section.title).performScrollTo().performClick()
        compose.onAllNodesWithText(bullet).assertCountEquals(0)
    }

    @Test
    fun exportWritesEveryRecordAndImportReplacesOnlyOnConfirm() {
        CaseRecordStore.save(appContext, listOf(first, second))
        val scenario = launchLedger()
        openBackupDialog()
        val exported = folder.newFile("backup.json")
        compose.onNodeWithText("导出记录").performClick()
        // The create-document request must carry the JSON MIME type, and the exported file decodes
        // back to both ids in their saved order.
        assertEquals("application/json", compose.answerPicker(scenario, exported).type)
        assertEquals(listOf(first, second).map { it.id }, CaseRecordStore.decode(exported.readText()).map { it.id })
        compose.onNodeWithText("已导出 2 条记录。").assertExists()

        val notBackup = folder.newFile("notes.json").apply { writeText("购物清单") }
        compose.onNodeWithText("导入记录").performClick()
        // A file that is not a backup fails to import and leaves the two stored records untouched.
        compose.answerPicker(scenario, notBackup)
        compose.onNodeWithText("导入失败", substring = true).assertExists()
        assertEquals(2, CaseRecordStore.load(appContext).size)

        val oneRecord = folder.newFile("one.json").apply { writeText(CaseRecordStore.encode(listOf(second))) }
        compose.onNodeWithText("导入记录").performClick()
        compose.answerPicker(scenario, oneRecord)
        // Reading a valid backup only opens a confirmation that quotes both counts, 1 in the file
        // against 2 stored; the store changes only after 确认替换.
        compose.onNodeWithText("将用备份中的 1 条记录替换当前 2 条记录。").assertExists()
        assertEquals(2, CaseRecordStore.load(appContext).size)
        compose.onNodeWithText("确认替换").performClick()
        assertEquals(listOf("case-2"), CaseRecordStore.load(appContext).map { it.id })
    }

    @Test
    fun corruptStoreWithSnapshotRecoversItAndRefusesWritesUntilRestored() {
        CaseRecordStore.save(appContext, listOf(first, second))
        // The startup dialog offers the two records saved just before as its latest valid
        // snapshot.
        corruptPrimary()
        launchLedger()
        compose.onNodeWithText("记录读取异常").assertExists()
        compose.onNodeWithText("最近有效快照中的 2 条记录", substring = true).assertExists()
        compose.onNodeWithText("关闭").performClick()

        compose.tab("记账").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("复方氯化钠")
        // Waiting for 羟乙基淀粉 to drop out of the list shows that the search filter has applied
        // before the remaining row's + is tapped.
        compose.waitUntil(5_000) { compose.onAllNodesWithText("羟乙基淀粉", substring = true).fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("+").performClick()
        compose.onNodeWithText("保存记录").performClick()
        // While the store cannot be read, a save is refused and the read-error dialog comes back.
        compose.onNodeWithText("记录读取异常").assertExists()
        compose.onNodeWithText("恢复快照").performClick()
        // Restoring the snapshot clears the issue and brings back both records in their saved
        // order.
        assertEquals(listOf("case-1", "case-2"), CaseRecordStore.loadResult(appContext).also { assertEquals(null, it.issue) }.records.map { it.id })
        compose.onAllNodesWithText("记录读取异常").assertCountEquals(0)
    }

    @Test
    fun corruptStoreWithoutSnapshotSendsTheUserToBackupRestore() {
        corruptPrimary()
        val scenario = launchLedger()
        // With no earlier save there is no snapshot, so the dialog can only point the user to
        // backup restore.
        compose.onNodeWithText("没有可用快照", substring = true).assertExists()
        compose.onNodeWithText("打开备份恢复").performClick()
        compose.onNodeWithText("当前共 0 条记录。").assertExists()
        val backup = folder.newFile("good.json").apply { writeText(CaseRecordStore.encode(listOf(first))) }
        compose.onNodeWithText("导入记录").performClick()
        compose.answerPicker(scenario, backup)
        compose.onNodeWithText("确认替换").performClick()
        // Importing a good backup and confirming it replaces the broken primary, and loadResult
        // then reports no issue.
        val result = CaseRecordStore.loadResult(appContext)
        assertEquals(null, result.issue)
        assertTrue(result.records.single().id == "case-1")
    }
}
