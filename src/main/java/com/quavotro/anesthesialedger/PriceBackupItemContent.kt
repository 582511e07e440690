/*
 * Draws one lazy-list row for a price catalog backup picked by index, and passes PriceBackupRow a
 * restore callback bound to that backup.
 */
package com.quavotro.anesthesialedger

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.quavotro.anesthesialedger.model.PriceCatalogBackup

internal class PriceBackupItemContent(
    private val items: List<PriceCatalogBackup>,
    private val onRestoreBackup: (PriceCatalogBackup) -> Unit
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be below items.size, or the list lookup throws.
        val backup = items[index]
        // Keyed on the callback and the backup, so the row keeps the same lambda across
        // recompositions until either changes.
        val restoreAction: () -> Unit = remember(onRestoreBackup, backup) {
            { onRestoreBackup(backup) }
        }
        PriceBackupRow(
            backup = backup,
            onRestore = restoreAction
        )
    }
}
