/*
 * Adds the package-management entry to the more-screen action list, a teal-tinted MoreActionRow
 * whose click hands control to the caller through onOpenPackages, keeping no state of its own.
 */
package com.quavotro.anesthesialedger

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.quavotro.anesthesialedger.ui.theme.clinicalTeal

internal class MoreScreenOpenPackagesItem(
    private val onOpenPackages: () -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        MoreActionRow(
            title = "套餐管理",
            subtitle = "新增、编辑、置顶和删除常用套餐",
            icon = MoreActionIcon.Packages,
            iconTint = clinicalTeal,
            onClick = onOpenPackages
        )
    }
}
