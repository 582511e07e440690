/*
 * Draws the help entry of the more-screen action list as a MoreActionRow with an amber icon tint,
 * passing each tap straight to the caller's onOpenHelp callback without local state.
 */
package com.quavotro.anesthesialedger

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.quavotro.anesthesialedger.ui.theme.amberAlert

internal class MoreScreenOpenHelpItem(
    private val onOpenHelp: () -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        MoreActionRow(
            title = "使用说明",
            subtitle = "查看记账、套餐、统计、导出和维护流程",
            icon = MoreActionIcon.Help,
            iconTint = amberAlert,
            onClick = onOpenHelp
        )
    }
}
