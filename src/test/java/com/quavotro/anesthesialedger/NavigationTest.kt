/*
 * Checks the bottom-bar round trip within one launch: the 记账 and 维护 tabs each show their own
 * screen, and pressing back from either one returns to the home page, identified by its 常用套餐 and
 * 最近记录 sections.
 */
package com.quavotro.anesthesialedger

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.espresso.Espresso.pressBack
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NavigationTest {
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val closes = ClosesLaunchedActivities()

    @Test
    fun bottomBarReachesLedgerAndMaintenanceAndBackReturnsHome() {
        launchLedger()
        compose.onNodeWithText("麻醉记账单").assertIsDisplayed()
        compose.onNodeWithText("最近记录").assertIsDisplayed()

        compose.tab("记账").performClick()
        compose.onNodeWithText("新建手术").assertIsDisplayed()
        compose.onNodeWithText("保存记录").assertIsDisplayed()
        pressBack()
        compose.onNodeWithText("常用套餐").assertIsDisplayed()

        compose.tab("维护").performClick()
        compose.onNodeWithText("使用说明").assertIsDisplayed()
        // The backup entry sits below the first screen, so the test scrolls to it before asserting
        // that it is displayed.
        compose.onNodeWithText("记录备份与恢复").performScrollTo().assertIsDisplayed()
        pressBack()
        compose.onNodeWithText("最近记录").assertIsDisplayed()
    }
}
