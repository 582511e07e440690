/*
 * Supplies the record backup and restore row in the more-screen action list as a teal
 * MoreActionRow with the data-backup icon, routing each click to the caller's onOpenRecordBackup
 * callback unchanged.
 */
package com.quavotro.anesthesialedger

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.quavotro.anesthesialedger.ui.theme.clinicalTeal

internal class MoreScreenOpenRecordBackupItem(
    private val onOpenRecordBackup: () -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        MoreActionRow(
            title = "记录备份与恢复",
            subtitle = "导出或导入完整病例记录 JSON",
            icon = MoreActionIcon.DataBackup,
            iconTint = clinicalTeal,
            onClick = onOpenRecordBackup
        )
    }
}
