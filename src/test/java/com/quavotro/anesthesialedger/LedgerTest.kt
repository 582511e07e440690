package com.quavotro.anesthesialedger

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.quavotro.anesthesialedger.data.CaseRecordStore
import com.quavotro.anesthesialedger.data.PackageTemplateStore
import com.quavotro.anesthesialedger.data.PriceCatalogStore
import com.quavotro.anesthesialedger.data.UiPreferenceStore
import org.junit.Assert.assertTrue
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LedgerTest {
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val closes = ClosesLaunchedActivities()

    // Home's 新建记账 starts a default case; the search narrows 药品 to one infusion at ¥3.49.
    private fun startCaseWithInfusion(count: Int) {
        launchLedger()
        compose.onAllNodesWithText("新建记账").onFirst().performClick()
        compose.onNode(hasSetTextAction()).performTextInput("复方氯化钠")
        compose.waitUntil(5_000) { compose.onAllNodesWithText("羟乙基淀粉", substring = true).fetchSemanticsNodes().isEmpty() }
        repeat(count) { compose.onNodeWithText("+").performClick() }
    }

    @Test
    fun entersACaseSavesItAndSavingAgainUpdatesTheSameRecord() {
        startCaseWithInfusion(2)
        compose.onNodeWithText("合计 ¥6.98").assertExists()
        compose.onNodeWithText("保存记录").performClick()
        assertEquals("已保存记录", ShadowToast.getTextOfLatestToast())
        val saved = CaseRecordStore.load(appContext).single()
        assertEquals(698L, saved.summary.totalCents)

        compose.onNodeWithText("+").performClick()
        compose.onNodeWithText("更新记录").performClick()
        val updated = CaseRecordStore.load(appContext).single()
        assertEquals(saved.id, updated.id)
        assertEquals(1047L, updated.summary.totalCents)
    }

    @Test
    fun anesthesiaPanelBillsTheHelpTextsWorkedExamples() {
        launchLedger()
        compose.onAllNodesWithText("新建记账").onFirst().performClick()
        compose.onNodeWithText("麻醉项目").performClick()
        compose.onNodeWithText("主麻醉 · 请选择").performClick()
        compose.onNodeWithText("插管或喉罩全麻").performClick()
        compose.onNodeWithText("年满80岁").performScrollTo().performClick()
        compose.onNode(hasText("麻醉时长（分钟）") and hasSetTextAction()).performScrollTo().performTextReplacement("180")
        compose.waitForText("合计 ¥2,652.00")
        compose.onNodeWithText("危重患者加收", substring = true).performScrollTo().performClick()
        compose.waitForText("合计 ¥3,162.00")
    }

    @Test
    fun savingNothingIsRefusedAndClearingEmptiesTheCategory() {
        launchLedger()
        compose.tab("记账").performClick()
        compose.onNodeWithText("保存记录").performClick()
        assertEquals("请先选择收费项目", ShadowToast.getTextOfLatestToast())
        assertEquals(0, CaseRecordStore.load(appContext).size)

        compose.onNode(hasSetTextAction()).performTextInput("复方氯化钠")
        compose.waitUntil(5_000) { compose.onAllNodesWithText("羟乙基淀粉", substring = true).fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("+").performClick()
        compose.onNodeWithText("清空").performClick()
        assertEquals("已清除 药品 1 项", ShadowToast.getTextOfLatestToast())
        compose.onNodeWithText("合计 ¥0.00").assertExists()

        // A typed quantity, then clearing every category.
        compose.onNodeWithText("+").performClick()
        compose.onNodeWithText("1").performClick()
        compose.onNode(hasText("数量（袋）") and hasSetTextAction()).performTextReplacement("12.55")
        compose.onNodeWithText("确定").assertIsNotEnabled()
        compose.onNode(hasText("数量（袋）") and hasSetTextAction()).performTextReplacement("2.5")
        compose.onNodeWithText("确定").performClick()
        compose.onNodeWithText("合计 ¥8.73").assertExists()
        compose.onNodeWithText("全部清空").performClick()
        assertEquals("已清除 全部 1 项", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun longPressPinsAnItemAndDismissesThePinGuide() {
        launchLedger()
        compose.tab("记账").performClick()
        compose.onNodeWithText("长按药品/耗材行可置顶").assertExists()
        compose.onNodeWithText("羟乙基淀粉130/0.4氯化钠注射液").performTouchInput { longClick() }
        assertTrue(PriceCatalogStore.load(appContext).single { it.id == "qd8-drug-002" }.pinned)
        assertTrue(UiPreferenceStore.isPinGuideDismissed(appContext))
        compose.onAllNodesWithText("长按药品/耗材行可置顶").assertCountEquals(0)
    }

    @Test
    fun editsCaseInfoPreviewsTheDraftAndSavesItAsAPackage() {
        startCaseWithInfusion(1)
        compose.onNodeWithText("编辑").performClick()
        compose.onNode(hasText("手术名称") and hasSetTextAction()).performTextReplacement("腹腔镜胆囊切除")
        compose.onNodeWithText("保存").performClick()
        compose.onNodeWithText("腹腔镜胆囊切除").assertExists()

        compose.onNodeWithText("更多").performClick()
        compose.onNodeWithText("保存为套餐").performClick()
        compose.onNodeWithText("保存").performClick()
        val template = PackageTemplateStore.load(appContext).single()
        assertEquals("腹腔镜胆囊切除", template.name)
        assertEquals(1.0, template.lines.single().quantity, 0.0)

        compose.onAllNodesWithText("查看详情").onFirst().performClick()
        compose.onNodeWithText("手术详情").assertExists()
        compose.onNodeWithText("复方氯化钠注射液").assertExists()
        assertEquals(0, CaseRecordStore.load(appContext).size)
    }
}
