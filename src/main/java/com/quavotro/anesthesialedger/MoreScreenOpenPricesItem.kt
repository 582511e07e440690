/*
 * Renders the price-management entry of the more-screen list as a teal MoreActionRow with fixed
 * title and subtitle, delegating the tap entirely to the onOpenPrices callback supplied by the
 * caller.
 */
package com.quavotro.anesthesialedger

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.quavotro.anesthesialedger.ui.theme.clinicalTeal

internal class MoreScreenOpenPricesItem(
    private val onOpenPrices: () -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        MoreActionRow(
            title = "价格管理",
            subtitle = "维护单价、导入表格、恢复价格备份",
            icon = MoreActionIcon.Prices,
            iconTint = clinicalTeal,
            onClick = onOpenPrices
        )
    }
}
