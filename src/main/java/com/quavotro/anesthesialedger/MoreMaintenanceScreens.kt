/*
 * Draws the price catalog maintenance card: a header with the catalog size, the current import
 * status text and buttons for import, manual add, restoring the built-in catalog and opening
 * backups. The import and restore actions go to caller-supplied callbacks. The add, edit and
 * backup toggles are written straight into MutableState objects the caller owns and reads. This
 * card only writes those states and renders none of the panels they control.
 */
package com.quavotro.anesthesialedger

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.quavotro.anesthesialedger.model.CatalogItem
import com.quavotro.anesthesialedger.model.PriceCatalogBackup
import com.quavotro.anesthesialedger.ui.theme.ClinicalLine
import com.quavotro.anesthesialedger.ui.theme.ClinicalSurface
import com.quavotro.anesthesialedger.ui.theme.TextSecondary

/**
 * Every MutableState is hoisted, so any write from a button here recomposes whichever caller
 * composables read the same state.
 */
@Composable
internal fun LazyItemScope.PriceManagerItem(
    catalog: List<CatalogItem>,
    importStatus: String,
    onImportCsv: () -> Unit,
    onImportXlsx: () -> Unit,
    onRestoreBuiltIn: () -> Unit,
    editingItem: MutableState<CatalogItem?>,
    showManualAdd: MutableState<Boolean>,
    showBackups: MutableState<Boolean>,
    backups: List<PriceCatalogBackup>,
) {
    OutlinedCard(
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.outlinedCardColors(containerColor = ClinicalSurface),
        border = BorderStroke(1.dp, ClinicalLine),
    ) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // The count comes from catalog.size, so a list of 120 entries shows 120 followed by
            // the unit; an empty list shows 0.
            SectionHeader("价格表维护", "${catalog.size} 项")
            // The status string is shown verbatim, so the caller decides what to say before or
            // after an import.
            Text(importStatus, color = TextSecondary, style = MaterialTheme.typography.bodyMedium)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // Each button gets weight 1f, so the two split the row width equally whatever
                // their label lengths.
                FilledTonalButton(onClick = onImportCsv, modifier = Modifier.weight(1f), shape = RoundedCornerShape(8.dp)) { Text("导入CSV") }
                FilledTonalButton(onClick = onImportXlsx, modifier = Modifier.weight(1f), shape = RoundedCornerShape(8.dp)) { Text("导入Excel") }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // Clearing editingItem first means the manual form never opens tied to an item
                // being edited; tapping again hides it.
                OutlinedButton(onClick = { editingItem.value = null; showManualAdd.value = !showManualAdd.value }, modifier = Modifier.weight(1f), shape = RoundedCornerShape(8.dp)) { Text("手动新增") }
                // Closes the add form and drops any edit selection before calling
                // onRestoreBuiltIn.
                OutlinedButton(onClick = { showManualAdd.value = false; editingItem.value = null; onRestoreBuiltIn() }, modifier = Modifier.weight(1f), shape = RoundedCornerShape(8.dp)) { Text("恢复内置价格表") }
            }
            // The label counts backups.size, and tapping only flips showBackups.
            OutlinedButton(
                onClick = { showBackups.value = !showBackups.value },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(8.dp),
            ) { Text("维护版本：${backups.size} 个") }
        }
    }
}
