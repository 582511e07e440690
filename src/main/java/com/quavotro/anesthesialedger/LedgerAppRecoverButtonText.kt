/*
 * Labels the recover button with the restore-snapshot text or the open-backup-restore text,
 * depending on the flag.
 */
package com.quavotro.anesthesialedger

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.LedgerAppRecoverButtonText(
    recoveredFromSnapshot: Boolean,
) {
    Text(if (recoveredFromSnapshot) "恢复快照" else "打开备份恢复")
}
