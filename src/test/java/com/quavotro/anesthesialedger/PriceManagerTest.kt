/*
 * Tests the price catalog manager and its data layer: the built-in catalog, the enable switches,
 * manual add and edit, CSV and XLSX import through answerPicker, and catalog backups. csvOf and
 * xlsxOf build import files from the same rows under the 13-column HEADER, and openPrices opens
 * the manager after launch. Assertions read PriceCatalogStore and PriceCatalogBackupStore back,
 * and searchLedger checks how a catalog change shows up in the ledger.
 */
package com.quavotro.anesthesialedger

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.quavotro.anesthesialedger.data.BuiltInPriceCatalog
import com.quavotro.anesthesialedger.data.PriceCatalogBackupStore
import com.quavotro.anesthesialedger.data.PriceCatalogImporter
import com.quavotro.anesthesialedger.data.PriceCatalogStore
import com.quavotro.anesthesialedger.model.CostCategory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * This holds thirteen comma-separated column names; csvOf pads every row to this count, and xlsxOf
 * writes the names as row 1.
 */
private const val HEADER = "分类,名称,规格,单位,合成单价_元,两小时内价格_元,超时每小时加收_元,采用来源,置信度,原麻醉单候选_元,发药单价_元,入库单价_元,备注"

// Two good rows, one with an unreadable price and one with neither category nor name.
private val sampleRows = listOf(
    listOf("药品", "丙泊酚", "20mL", "支", "25.5"),
    listOf("耗材", "吸痰管", "", "根", "3"),
    listOf("耗材", "坏价格", "", "根", "abc"),
    listOf("", "", "", "", "5"),
)

private fun csvOf(rows: List<List<String>>) =
    (listOf(HEADER) + rows.map { (it + List(13 - it.size) { "" }).joinToString(",") }).joinToString("\n")

/** A minimal workbook: one sheet of inline strings. */
private fun xlsxOf(rows: List<List<String>>): ByteArray {
    // Column letters run upward from A for index 0, which covers the 13 header columns, A to M.
    fun column(index: Int) = ('A' + index).toString()
    // The header takes index 0 and becomes row 1; the first sample row becomes row 2, with its
    // name in cell B2.
    val sheetRows = (listOf(HEADER.split(",")) + rows).mapIndexed { r, cells ->
        "<row r=\"${r + 1}\">" + cells.mapIndexed { c, text ->
            "<c r=\"${column(c)}${r + 1}\" t=\"inlineStr\"><is><t>$text</t></is></c>"
        }.joinToString("") + "</row>"
    }.joinToString("")
    // The workbook names one sheet, its relationship rId1 points at the worksheet, and the
    // worksheet holds the rows.
    val parts = mapOf(
        "xl/workbook.xml" to """<workbook xmlns:r="http://schemas.openxmlformats.org/officeDocument/2006/relationships"><sheets><sheet name="价格" sheetId="1" r:id="rId1"/></sheets></workbook>""",
        "xl/_rels/workbook.xml.rels" to """<Relationships><Relationship Id="rId1" Target="worksheets/sheet1.xml"/></Relationships>""",
        "xl/worksheets/sheet1.xml" to "<worksheet><sheetData>$sheetRows</sheetData></worksheet>",
    )
    return ByteArrayOutputStream().also { out ->
        ZipOutputStream(out).use { zip -> parts.forEach { (name, xml) -> zip.putNextEntry(ZipEntry(name)); zip.write(xml.toByteArray()) } }
    }.toByteArray()
}

@RunWith(RobolectricTestRunner::class)
class PriceManagerTest {
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val closes = ClosesLaunchedActivities()
    @get:Rule val folder = TemporaryFolder()

    private fun openPrices(): ActivityScenario<MainActivity> {
        val scenario = launchLedger()
        compose.tab("维护").performClick()
        compose.onNodeWithText("价格管理").performClick()
        return scenario
    }


    private fun searchLedger(text: String) {
        compose.tab("记账").performClick()
        compose.onNode(hasSetTextAction()).performTextInput(text)
        // The wait treats the disappearance of 羟乙基淀粉 as proof that the filter ran, so text must
        // not match that item, or the wait times out after 5 s.
        compose.waitUntil(5_000) { compose.onAllNodesWithText("羟乙基淀粉", substring = true).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun builtInCatalogByDefaultAndItsSwitchHidesAnItemAcrossRestarts() {
        val scenario = openPrices()
        compose.onNodeWithText("内置 示例医院确认目录（2026-09-15）：71 项", substring = true).assertExists()
        compose.onNodeWithText("71 项").assertExists()
        compose.onAllNodes(isToggleable()).onFirst().performClick()
        // Toggling the first switch disables the first stored item and records one backup.
        assertFalse(PriceCatalogStore.load(appContext).first().enabled)
        assertEquals(1, PriceCatalogBackupStore.load(appContext).size)

        scenario.recreate()
        searchLedger("复方氯化钠")
        // After recreate, the disabled item no longer shows in the ledger search.
        compose.onAllNodesWithText("复方氯化钠注射液").assertCountEquals(0)
    }

    @Test
    fun manualAddRefusesAnUnreadablePriceAndEditKeepsTheItemsId() {
        openPrices()
        compose.onNodeWithText("手动新增").performClick()
        compose.onNode(hasText("名称") and hasSetTextAction()).performTextInput("测试药")
        compose.onNode(hasText("单位") and hasSetTextAction()).performTextInput("支")
        compose.onNode(hasText("单价（元）") and hasSetTextAction()).performTextInput("abc")
        compose.onNodeWithText("保存项目").performScrollTo().performClick()
        // An unreadable price blocks the save, and the catalog keeps its 71 built-in items.
        compose.onNodeWithText("单价无法识别").assertExists()
        assertEquals(71, PriceCatalogStore.load(appContext).size)

        compose.onNode(hasText("单价（元）") and hasSetTextAction()).performTextReplacement("12.5")
        compose.onNodeWithText("保存项目").performScrollTo().performClick()
        val added = PriceCatalogStore.load(appContext).last()
        // A price of 12.5 yuan is stored as 1250 cents, and the category, which was never touched,
        // ends up as Medication.
        assertEquals("测试药" to 1250L, added.name to added.unitPriceCents)
        assertEquals(CostCategory.Medication, added.category)
        compose.onNodeWithText("已手动新增：测试药").assertIsDisplayed()

        // The added item is last, far below the first screen; the form opens under the header.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("测试药"))
        compose.onAllNodesWithText("编辑").onLast().performClick()
        compose.onNode(hasText("单价（元）") and hasSetTextAction()).assertIsDisplayed().performTextReplacement("4")
        compose.onNodeWithText("保存项目").performScrollTo().performClick()
        val edited = PriceCatalogStore.load(appContext).last()
        // Editing replaces the price, 4 yuan becoming 400 cents, while the id stays that of the
        // added item.
        assertEquals(added.id to 400L, edited.id to edited.unitPriceCents)
        searchLedger("测试药")
        compose.onNodeWithText("+").performClick()
        // One unit of the edited item makes the ledger total ¥4.00.
        compose.onNodeWithText("合计 ¥4.00").assertExists()
    }

    @Test
    fun importsCsvAndExcelAndAFileItCannotReadLeavesTheCatalog() {
        val scenario = openPrices()
        compose.onNodeWithText("导入CSV").performClick()
        compose.answerPicker(scenario, folder.newFile("prices.csv").apply { writeText(csvOf(sampleRows)) })
        compose.onNodeWithText("CSV导入：导入 2 项，跳过 2 行").assertExists()
        // Import replaces the catalog: only the two good rows remain, and the 71 built-in items
        // are gone.
        assertEquals(listOf("丙泊酚", "吸痰管"), PriceCatalogStore.load(appContext).map { it.name })

        compose.onNodeWithText("导入Excel").performClick()
        compose.answerPicker(scenario, folder.newFile("prices.xlsx").apply { writeBytes(xlsxOf(sampleRows.take(1))) })
        compose.onNodeWithText("XLSX导入：导入 1 项，跳过 0 行").assertExists()

        compose.onNodeWithText("导入CSV").performClick()
        compose.answerPicker(scenario, folder.newFile("wrong.csv").apply { writeText("名称,价格\n丙泊酚,25") })
        compose.onNodeWithText("CSV导入失败：表头不匹配", substring = true).assertExists()
        // A wrong header aborts the import, and the one-item catalog from the XLSX stays.
        assertEquals(1, PriceCatalogStore.load(appContext).size)
    }

    @Test
    fun backupsRestoreEarlierCatalogsAndBuiltInComesBack() {
        val scenario = openPrices()
        compose.onNodeWithText("导入CSV").performClick()
        compose.answerPicker(scenario, folder.newFile("prices.csv").apply { writeText(csvOf(sampleRows)) })
        compose.onNodeWithText("维护版本：1 个").performClick()
        // The single backup lists 71 items, which is the catalog that the import replaced.
        compose.onNodeWithText("跳过 2 行 · 71 项", substring = true).assertExists()
        compose.onNodeWithText("恢复").performClick()
        assertEquals(71, PriceCatalogStore.load(appContext).size)
        // Restoring first backs up the current catalog, so the newest backup carries this reason.
        assertEquals("恢复备份前自动备份", PriceCatalogBackupStore.load(appContext).first().reason)

        compose.onNodeWithText("导入CSV").performClick()
        compose.answerPicker(scenario, folder.newFile("again.csv").apply { writeText(csvOf(sampleRows)) })
        compose.onNodeWithText("恢复内置价格表").performClick()
        compose.onAllNodesWithText("已恢复内置", substring = true).onFirst().assertExists()
        assertEquals(BuiltInPriceCatalog.items, PriceCatalogStore.load(appContext))
    }

    @Test
    fun backupStoreKeepsTheNewestTwenty() {
        var backups = PriceCatalogBackupStore.load(appContext)
        // createBackup takes the current list and returns the updated one, which feeds the next
        // call.
        repeat(21) { backups = PriceCatalogBackupStore.createBackup(appContext, backups, BuiltInPriceCatalog.items.take(1), "第${it + 1}次") }
        val stored = PriceCatalogBackupStore.load(appContext)
        // Of the 21 backups made, the oldest, 第1次, is dropped, and the list runs newest first,
        // from 第21次 down to 第2次.
        assertEquals(20, stored.size)
        assertEquals("第21次", stored.first().reason)
        assertEquals("第2次", stored.last().reason)
        assertEquals(BuiltInPriceCatalog.items.take(1), stored.first().items)
    }

    @Test
    fun importerReadsGbkSplitsMedicationVariantsAndRejectsAWrongHeader() {
        // The file is encoded as GBK rather than UTF-8, so the Chinese names only read back if the
        // importer handles GBK.
        val gbk = csvOf(listOf(listOf("药品", "瑞芬太尼", "1mg/2mg", "支", "80/150"))).toByteArray(charset("GBK"))
        val result = PriceCatalogImporter.importCsv(gbk, "导入")
        // The specification 1mg/2mg and the price 80/150 split into one item per variant, each
        // named with its specification, at 8000 and 15000 cents.
        assertEquals(listOf("瑞芬太尼 1mg" to 8000L, "瑞芬太尼 2mg" to 15000L), result.items.map { it.name to it.unitPriceCents })
        val rejected = runCatching { PriceCatalogImporter.importCsv("名称,价格\n".toByteArray()) }
        // A bad header is thrown as an exception whose message starts with 表头不匹配, the same text
        // the UI shows after a failed CSV import.
        assertTrue(rejected.exceptionOrNull()!!.message!!.startsWith("表头不匹配"))
        // Skipped rows are returned in skippedRows, and the sample gives two of them.
        assertEquals(2, PriceCatalogImporter.importCsv(csvOf(sampleRows).toByteArray()).skippedRows.size)
    }
}
