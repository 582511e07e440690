/*
 * Writes the text inside a row that toggles the price-backup list, reading a MutableState owned by
 * the caller so the label recomposes whenever that flag flips.
 */
package com.quavotro.anesthesialedger

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.quavotro.anesthesialedger.model.PriceCatalogBackup

internal class PriceManagerBackupLabel(
    private val backups: List<PriceCatalogBackup>,
    private val showBackups: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // While expanded the label offers to collapse; otherwise it shows the backup count, so
        // three backups read 价格备份 3 版.
        Text(if (showBackups.value) "收起价格备份" else "价格备份 ${backups.size} 版")
    }
}
