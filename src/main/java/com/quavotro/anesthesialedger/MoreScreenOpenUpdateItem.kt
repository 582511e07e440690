/*
 * Places the version-update entry in the more-screen action list as a teal MoreActionRow with the
 * update icon, leaving all navigation to the onOpenUpdate callback from the caller.
 */
package com.quavotro.anesthesialedger

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.quavotro.anesthesialedger.ui.theme.clinicalTeal

internal class MoreScreenOpenUpdateItem(
    private val onOpenUpdate: () -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        MoreActionRow(
            title = "版本更新",
            subtitle = "检查并安装新版本",
            icon = MoreActionIcon.Update,
            iconTint = clinicalTeal,
            onClick = onOpenUpdate
        )
    }
}
