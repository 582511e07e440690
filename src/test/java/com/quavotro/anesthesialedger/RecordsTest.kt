/*
 * Tests case records on the home page and on the calendar, detail, copy, delete and statistics
 * screens. savedRecord builds records from BuiltInPriceCatalog items through buildDraftCaseRecord
 * with fixed ids, and launchWithRecords stores them before launch. recent falls in the current
 * month and older one month earlier, which the calendar test relies on. Money checks are traced
 * from the unit prices noted above recent.
 */
package com.quavotro.anesthesialedger

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.quavotro.anesthesialedger.data.BuiltInPriceCatalog
import com.quavotro.anesthesialedger.data.CaseRecordStore
import com.quavotro.anesthesialedger.model.CaseRecord
import com.quavotro.anesthesialedger.model.CaseLineSelection
import com.quavotro.anesthesialedger.model.CostCategory
import com.quavotro.anesthesialedger.model.buildDraftCaseRecord
import androidx.test.espresso.Espresso.pressBack
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate

/**
 * Each pair is a catalog id and a quantity, and getValue throws for an id that is not in the
 * built-in catalog. The draft's generated id is replaced so that tests can check order by id.
 */
internal fun savedRecord(id: String, title: String, date: LocalDate, vararg lines: Pair<String, Double>): CaseRecord {
    val catalog = BuiltInPriceCatalog.items.associateBy { it.id }
    val selections = lines.map { (itemId, quantity) -> CaseLineSelection(catalog.getValue(itemId), quantity) }
    return buildDraftCaseRecord(date, title, "", 2.0, "", "", "", selections).copy(id = id)
}

@RunWith(RobolectricTestRunner::class)
class RecordsTest {
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val closes = ClosesLaunchedActivities()

    private val today = LocalDate.now()
    // 复方氯化钠注射液 ¥3.49 and 羟乙基淀粉 ¥6.05.
    private val recent = savedRecord("case-1", "胆囊切除", today, "qd8-drug-001" to 2.0)
    /**
     * Its two lines, 1 × ¥3.49 and 1 × ¥6.05, add up to ¥9.54.
     */
    private val older = savedRecord("case-2", "疝修补", today.minusMonths(1), "qd8-drug-001" to 1.0, "qd8-drug-002" to 1.0)

    private fun launchWithRecords(vararg records: CaseRecord) {
        CaseRecordStore.save(appContext, records.toList())
        launchLedger()
    }

    @Test
    fun homeListsRecentRecordsAndARecordOpensIntoItsDetail() {
        launchWithRecords(recent, older)
        // On the home page the record leads to 日历复核 first; the second tap, made there, opens the
        // detail.
        compose.onNodeWithText("胆囊切除").performClick()
        compose.onNodeWithText("日历复核").assertExists()
        compose.onNodeWithText("胆囊切除").performClick()
        compose.onNodeWithText("手术详情").assertExists()
        compose.onNodeWithText("复方氯化钠注射液").assertExists()
        compose.onNodeWithText("单价 ¥3.49 × 2袋 · 计费 100%").assertExists()
        // The page shows ¥6.98 exactly twice, because 2 × ¥3.49 is both the amount of the single
        // line and the sum of the whole record.
        compose.onAllNodesWithText("¥6.98").assertCountEquals(2)
    }

    @Test
    fun calendarReviewsByMonthDayAndAll() {
        launchWithRecords(recent, older)
        compose.onNodeWithText("日历").performClick()
        compose.onNodeWithText(monthTitle(today)).assertExists()
        // Only recent falls in the current month, so its day shows 1台.
        compose.onNodeWithText("1台").assertExists()
        compose.onNodeWithText("胆囊切除").assertExists()
        compose.onAllNodesWithText("疝修补").assertCountEquals(0)

        compose.onNodeWithText("上月").performClick()
        compose.onNodeWithText("疝修补").assertExists()
        compose.onAllNodesWithText("胆囊切除").assertCountEquals(0)
        compose.onNodeWithText("上月").performClick()
        // Two months back there are no records.
        compose.onNodeWithText("本月暂无记录").assertExists()

        compose.onNodeWithText("全部").performClick()
        compose.onNodeWithText("胆囊切除").performScrollTo().assertExists()
        compose.onNodeWithText("疝修补").performScrollTo().assertExists()

        compose.onNodeWithText("下月").performClick()
        compose.onNodeWithText("下月").performClick()
        // Two 下月 taps return to the current month, and tapping the day cell lists only that day's
        // record.
        compose.onNodeWithText("1台").performClick()
        compose.onNodeWithText("胆囊切除").assertExists()
        compose.onAllNodesWithText("疝修补").assertCountEquals(0)
    }

    @Test
    fun deleteAsksFirstAndUndoPutsTheRecordBack() {
        launchWithRecords(recent, older)
        compose.onNodeWithText("日历").performClick()
        compose.onNodeWithText("全部").performClick()
        // The first 删除 opens a confirmation and deletes nothing.
        compose.onAllNodesWithText("删除").onFirst().performClick()
        compose.onNodeWithText("删除记录").assertExists()
        assertEquals(2, CaseRecordStore.load(appContext).size)
        // The dialog's confirm button is the last 删除 node, and it removes case-1.
        compose.onAllNodesWithText("删除").onLast().performClick()
        assertEquals(listOf("case-2"), CaseRecordStore.load(appContext).map { it.id })
        compose.onNodeWithText("撤销").performClick()
        // Undo restores the record asynchronously, so the store is polled for up to 5 s; case-1
        // then returns to its original first place.
        compose.waitUntil(5_000) { CaseRecordStore.load(appContext).size == 2 }
        assertEquals(listOf("case-1", "case-2"), CaseRecordStore.load(appContext).map { it.id })
    }

    @Test
    fun copyMakesANewDraftAndAnOldCatalogRecordIsRefused() {
        val anesthesiaItem = BuiltInPriceCatalog.items.first { it.category == CostCategory.Anesthesia }
        // A record whose only line is an Anesthesia-category catalog item is treated as
        // old-catalog, and copying it is refused.
        val oldCatalog = savedRecord("case-3", "旧目录手术", today).let {
            it.copy(lines = listOf(CaseLineSelection(anesthesiaItem, 1.0)))
        }
        launchWithRecords(recent, oldCatalog)
        compose.onNodeWithText("日历").performClick()
        compose.onNodeWithText("旧目录手术").performClick()
        compose.onNodeWithText("复制为新记账").performClick()
        assertEquals("此记录使用旧目录，请新建记账；原记录金额保留。", ShadowToast.getTextOfLatestToast())
        // After the refusal, the detail screen stays open.
        compose.onNodeWithText("手术详情").assertExists()

        pressBack()
        compose.onNodeWithText("日历").performClick()
        compose.onNodeWithText("胆囊切除").performClick()
        compose.onNodeWithText("复制为新记账").performClick()
        assertEquals("已复制为新记账", ShadowToast.getTextOfLatestToast())
        compose.onNodeWithText("新建手术").assertExists()
        // The copy carries recent's 2 × ¥3.49, and saving it adds a third record rather than
        // overwriting the original.
        compose.onNodeWithText("合计 ¥6.98").assertExists()
        compose.onNodeWithText("保存记录").performClick()
        assertEquals(3, CaseRecordStore.load(appContext).size)
    }

    @Test
    fun statisticsSumSavedRecordsAndFilterBySelectedItems() {
        // older is moved to today so that both records are counted together.
        launchWithRecords(recent, older.copy(date = today))
        compose.onNodeWithText("日历").performClick()
        compose.onNodeWithText("统计").performClick()
        // Saved lines never hold a 麻醉项目 catalog id, so that group is not offered as a candidate.
        compose.onNodeWithText("药品（", substring = true).assertExists()
        compose.onNodeWithText("麻醉项目（", substring = true).assertDoesNotExist()
        compose.onNodeWithText("汇总结果").performScrollTo()
        compose.onNodeWithText("2 项").assertExists()
        // Across both records, 复方氯化钠注射液 comes to 2 + 1 = 3 bags in 2 cases, and 3 × ¥3.49 =
        // ¥10.47; 2 项 counts this item and 羟乙基淀粉.
        compose.onNodeWithText("3袋 · 2 台").performScrollTo().assertExists()
        compose.onNodeWithText("¥10.47").assertExists()

        compose.onNode(hasSetTextAction()).performTextInput("羟乙基")
        // Selecting the only item the search leaves narrows the summary to 羟乙基淀粉, at 1 × ¥6.05.
        compose.onNode(isToggleable()).performClick()
        compose.onNodeWithText("1 项").assertExists()
        compose.onNodeWithText("¥6.05").performScrollTo().assertExists()
        compose.onAllNodesWithText("¥10.47").assertCountEquals(0)
    }
}
