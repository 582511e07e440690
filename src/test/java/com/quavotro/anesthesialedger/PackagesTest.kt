/*
 * Tests package templates by seeding PackageTemplateStore before launchLedger. It checks the home
 * page's package offers and preview, and the package manager's pinning, search, editing, deletion
 * with undo and persistence. It also runs the packageCompatibilityIssue check on its own against
 * BuiltInPriceCatalog.items. packageTemplate gives every template the same timestamps and, unless
 * overridden, the senior intubation billing, so a stale template differs only in its catalog ids.
 */
package com.quavotro.anesthesialedger

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.quavotro.anesthesialedger.data.BuiltInPriceCatalog
import com.quavotro.anesthesialedger.data.PackageTemplateStore
import com.quavotro.anesthesialedger.model.AnesthesiaBillingSettings
import com.quavotro.anesthesialedger.model.BillingAgeGroup
import com.quavotro.anesthesialedger.model.PackageLine
import com.quavotro.anesthesialedger.model.PackageTemplate
import com.quavotro.anesthesialedger.model.packageCompatibilityIssue
import com.quavotro.anesthesialedger.model.setCatalogItemEnabled
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDateTime

private val created = LocalDateTime.of(2026, 12, 1, 8, 0)
private val seniorIntubation = AnesthesiaBillingSettings(primaryId = "qd8-anes-intubation", ageGroup = BillingAgeGroup.Senior)

/**
 * billing defaults to seniorIntubation; passing null gives a template that
 * packageCompatibilityIssue reports as lacking its main and secondary anesthesia.
 */
internal fun packageTemplate(id: String, name: String, vararg lines: Pair<String, Double>, billing: AnesthesiaBillingSettings? = seniorIntubation) =
    PackageTemplate(id, name, "全身麻醉", 3.0, lines.map { PackageLine(it.first, it.second) }, created, created, anesthesiaBilling = billing)

@RunWith(RobolectricTestRunner::class)
class PackagesTest {
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val closes = ClosesLaunchedActivities()

    private val gallbladder = packageTemplate("package-1", "胆囊套餐", "qd8-drug-001" to 2.0)
    // This template refers to retired-item, an id that the compatibility check rejects against the
    // built-in catalog.
    private val stale = packageTemplate("package-2", "旧套餐", "retired-item" to 1.0)

    private fun launchWithPackages(vararg templates: PackageTemplate) {
        PackageTemplateStore.save(appContext, templates.toList())
        launchLedger()
    }

    @Test
    fun homeOffersFittingPackagesAndThePreviewAppliesOrManages() {
        launchWithPackages(gallbladder, stale)
        // The stale template is never offered on the home page.
        compose.onAllNodesWithText("旧套餐").assertCountEquals(0)
        compose.onNodeWithText("胆囊套餐").performScrollTo().performClick()
        compose.onNodeWithText("复方氯化钠注射液 × 2").assertExists()
        // The total is more than the drug lines' 2 × ¥3.49 = ¥6.98, so fields beyond the lines
        // also count in it; the same figure must appear again after 套用.
        compose.onNodeWithText("合计 ¥2,658.98").assertExists()
        compose.onNodeWithText("管理").performClick()
        compose.onNodeWithText("套餐管理").assertExists()

        compose.tab("首页").performClick()
        compose.onNodeWithText("胆囊套餐").performScrollTo().performClick()
        compose.onNodeWithText("套用").performClick()
        compose.onNodeWithText("新建手术").assertExists()
        compose.onNodeWithText("合计 ¥2,658.98").assertExists()
    }

    @Test
    fun managerSearchesPinsAppliesAndBlocksStalePackages() {
        launchWithPackages(gallbladder, stale, packageTemplate("package-3", "疝修补套餐", "qd8-drug-002" to 1.0))
        compose.onNodeWithText("套餐").performClick()
        // Stale packages stay listed in the manager, but they carry this notice.
        compose.onNodeWithText("套餐包含旧目录或已停用项目，请编辑重建后套用。").performScrollTo().assertExists()

        compose.onAllNodesWithText("置顶").onFirst().performClick()
        // Pinning is saved at once, and the pinned template has pinnedAt set.
        assertTrue(PackageTemplateStore.load(appContext).first { it.pinned }.pinnedAt != null)
        compose.onNodeWithText("取消置顶").assertExists()

        // Only one text field may be on the manager screen, because onNode fails when several
        // nodes match.
        compose.onNode(hasSetTextAction()).performTextInput("疝")
        compose.onAllNodesWithText("胆囊套餐").assertCountEquals(0)
        compose.onNodeWithText("疝修补套餐", substring = true).assertExists()
        // The search leaves a single package, so only one 套用 button matches.
        compose.onNodeWithText("套用").performClick()
        compose.onNodeWithText("新建手术").assertExists()
    }

    @Test
    fun stalePackageCannotBeAppliedUntilEditedAndEditsPersist() {
        launchWithPackages(stale)
        compose.onNodeWithText("套餐").performClick()
        // The only package is stale, so its 套用 button is disabled.
        compose.onNodeWithText("套用").assertIsNotEnabled()
        compose.onNodeWithText("编辑").performClick()
        compose.onNode(hasText("套餐名称") and hasSetTextAction()).performTextReplacement("新套餐")
        compose.onNodeWithText("保存套餐").performScrollTo().performClick()
        val saved = PackageTemplateStore.load(appContext).single()
        assertEquals("新套餐", saved.name)
        // Editing keeps the id, and saving through the editor leaves a template that the
        // compatibility check accepts.
        assertEquals("package-2", saved.id)
        assertNull(packageCompatibilityIssue(saved, BuiltInPriceCatalog.items))
    }

    @Test
    fun addsAPackageWithItemsAndItSurvivesARestart() {
        val scenario = launchLedger()
        compose.onNodeWithText("套餐").performClick()
        compose.onNodeWithText("新增套餐").performClick()
        compose.onNode(hasText("套餐名称") and hasSetTextAction()).performTextInput("剖宫产套餐")
        compose.onNode(hasText("搜索药品或耗材") and hasSetTextAction()).performScrollTo().performTextInput("复方氯化钠")
        // The editor's add button is the full-width ＋, unlike the ASCII + in the ledger search.
        compose.onNodeWithText("＋").performScrollTo().performClick()
        compose.onNodeWithText("保存套餐").performScrollTo().performClick()
        // One tap adds the item with quantity 1.0.
        assertEquals(listOf(PackageLine("qd8-drug-001", 1.0)), PackageTemplateStore.load(appContext).single().lines)

        // recreate rebuilds the activity, so the name can only come back from the store.
        scenario.recreate()
        compose.onNodeWithText("剖宫产套餐", substring = true).assertExists()
    }

    @Test
    fun deleteOffersUndoThatRestoresThePackageInItsPlace() {
        launchWithPackages(gallbladder, stale)
        compose.onNodeWithText("套餐").performClick()
        compose.onAllNodesWithText("编辑").onFirst().performClick()
        compose.onNodeWithText("删除").performScrollTo().performClick()
        // Deletion is written at once; package-1 was the first template.
        assertEquals(listOf("package-2"), PackageTemplateStore.load(appContext).map { it.id })
        compose.onNodeWithText("撤销").performClick()
        // Undo's write lands later, so the test polls the store for up to 5 s before it checks
        // that package-1 is back in front.
        compose.waitUntil(5_000) { PackageTemplateStore.load(appContext).size == 2 }
        assertEquals(listOf("package-1", "package-2"), PackageTemplateStore.load(appContext).map { it.id })
    }

    @Test
    fun compatibilityNeedsEnabledCatalogItemsAndAnesthesiaSettings() {
        val catalog = BuiltInPriceCatalog.items
        assertNull(packageCompatibilityIssue(gallbladder, catalog))
        assertEquals("套餐包含旧目录或已停用项目，请编辑重建后套用。", packageCompatibilityIssue(stale, catalog))
        // Disabling the one item that the good template uses makes that template stale as well.
        assertEquals(
            "套餐包含旧目录或已停用项目，请编辑重建后套用。",
            packageCompatibilityIssue(gallbladder, catalog.setCatalogItemEnabled("qd8-drug-001", false)),
        )
        assertEquals("套餐尚未设置主、副麻醉，请编辑确认后套用。", packageCompatibilityIssue(gallbladder.copy(anesthesiaBilling = null), catalog))
    }
}
