/*
 * Draws the 价格管理 screen as one lazy list. The list holds a header item, an optional add/edit form,
 * an optional list of catalog backups and one row per catalog item. Three pieces of state live
 * here: the item being edited, whether the form is open and whether backups are shown. The same
 * MutableState objects are passed into the header and row content so those can change them. A save
 * from the form comes back here: a null editingItem sends it to onAddItem and a non-null one to
 * onUpdateItem, and then both states are reset to close the form.
 */
package com.quavotro.anesthesialedger

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.quavotro.anesthesialedger.model.CatalogItem
import com.quavotro.anesthesialedger.model.CostCategory
import com.quavotro.anesthesialedger.model.PriceCatalogBackup
import com.quavotro.anesthesialedger.ui.theme.clinicalRed
import com.quavotro.anesthesialedger.ui.theme.clinicalTeal
import com.quavotro.anesthesialedger.ui.theme.textPrimary
import com.quavotro.anesthesialedger.ui.theme.textSecondary

@Composable
internal fun PriceManagerScreen(
    catalog: List<CatalogItem>,
    importStatus: String?,
    backups: List<PriceCatalogBackup>,
    onImportCsv: () -> Unit,
    onImportXlsx: () -> Unit,
    onRestoreBuiltIn: () -> Unit,
    onRestoreBackup: (PriceCatalogBackup) -> Unit,
    onAddItem: (CatalogItem) -> Unit,
    onUpdateItem: (CatalogItem) -> Unit,
    onToggleEnabled: (CatalogItem, Boolean) -> Unit,
) {
    // A null value means the form, when open, adds a new item, and a non-null value is the item
    // being edited. It is always reset together with showManualAdd when the form closes.
    val editingItem = remember { mutableStateOf<CatalogItem?>(null) }
    val showManualAdd = remember { mutableStateOf(false) }
    val showBackups = remember { mutableStateOf(false) }
    val listState = rememberLazyListState()
    // The form is the item under the header, out of view when 编辑 is tapped further down the list;
    // once it closes, the header's status line and 手动新增 come back into view.
    LaunchedEffect(showManualAdd.value, editingItem.value) {
        // The effect is keyed on both values, so picking a different item while the form is
        // already open scrolls again. Index 1 is the editor because the header is always item 0.
        listState.scrollToItem(if (showManualAdd.value) 1 else 0)
    }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        state = listState,
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        item {
            PriceManagerItem(
                catalog, importStatus.orEmpty(), onImportCsv, onImportXlsx, onRestoreBuiltIn,
                editingItem, showManualAdd, showBackups, backups,
            )
        }
        if (showManualAdd.value) {
            // The key holds the edited item's id, or "null" for a new item, so switching items
            // gives the editor a fresh composition. PriceItemEditor seeds its fields with unkeyed
            // remember, so without this key the previous item's text would stay in the fields.
            item(key = "price-editor-${editingItem.value?.id}") {
                // A save picks add or update by editingItem at the moment of the tap. It then
                // clears both states, which removes this list item and sets off the scroll back to
                // the header.
                PriceItemEditor(
                    item = editingItem.value,
                    onDismiss = {
                        showManualAdd.value = false
                        editingItem.value = null
                    },
                    onSave = { saved ->
                        if (editingItem.value == null) onAddItem(saved) else onUpdateItem(saved)
                        showManualAdd.value = false
                        editingItem.value = null
                    },
                )
            }
        }
        if (showBackups.value) {
            // Backup rows have no key and are tied to their index, not to their identity. They sit
            // between the form and the catalog rows.
            items(backups.size) { index -> PriceBackupItemContent(backups, onRestoreBackup).invoke(this, index) }
        }
        // Catalog rows are keyed by id, so Compose keeps each row's state when the list reorders.
        // LazyColumn rejects duplicate keys, so catalog ids must be unique.
        items(catalog.size, key = { catalog[it].id }) { index ->
            PriceManagerItemContent(catalog, onToggleEnabled, showManualAdd, editingItem).invoke(this, index)
        }
    }
}

@Composable
internal fun PriceItemRow(item: CatalogItem, onEdit: () -> Unit, onToggleEnabled: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            // A disabled item keeps its row and switch, but its name switches to the secondary
            // colour.
            Text(item.name, color = if (item.enabled) textPrimary else textSecondary)
            Text(item.selectionPriceLabel(2.0), color = textSecondary, style = MaterialTheme.typography.bodySmall)
        }
        // The row only reports the tap; opening the form is left to whoever supplies onEdit.
        TextButton(onClick = onEdit) { Text("编辑") }
        Switch(checked = item.enabled, onCheckedChange = onToggleEnabled)
    }
}

@Composable
internal fun PriceBackupRow(backup: PriceCatalogBackup, onRestore: () -> Unit) {
    LedgerCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(formatDateTime(backup.createdAt), color = textPrimary)
                Text("${backup.reason} · ${backup.itemCount} 项", color = textSecondary, style = MaterialTheme.typography.bodySmall)
            }
            TextButton(onClick = onRestore) { Text("恢复") }
        }
    }
}

/**
 * The add / edit form of 价格管理. Prices are typed in 元; one that parseMoneyCents can't read
 * keeps the form open with a message and saves nothing.
 */
@Composable
internal fun PriceItemEditor(item: CatalogItem?, onDismiss: () -> Unit, onSave: (CatalogItem) -> Unit) {
    // The fields are seeded once from item, with an empty Medication entry as the default. Prices
    // are shown as editable 元 text through formatMoneyInput, and a missing timed price becomes an
    // empty field.
    var category by remember { mutableStateOf(item?.category ?: CostCategory.Medication) }
    var name by remember { mutableStateOf(item?.name.orEmpty()) }
    var specification by remember { mutableStateOf(item?.specification.orEmpty()) }
    var unit by remember { mutableStateOf(item?.unit.orEmpty()) }
    var price by remember { mutableStateOf(item?.unitPriceCents?.formatMoneyInput().orEmpty()) }
    var basePrice by remember { mutableStateOf(item?.twoHourBasePriceCents?.formatMoneyInput().orEmpty()) }
    var extraPrice by remember { mutableStateOf(item?.extraHourPriceCents?.formatMoneyInput().orEmpty()) }
    // Holds the current validation message. Every edit to any field clears it, so a message from
    // an earlier attempt does not stay on screen.
    var error by remember { mutableStateOf("") }
    LedgerCard {
        Text(if (item == null) "手动新增项目" else "编辑项目", style = MaterialTheme.typography.titleMedium, color = textPrimary)
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            CostCategory.entries.forEach { option ->
                FilterButton(option.label, option == category, { category = option }, Modifier.weight(1f))
            }
        }
        // The four common fields share one layout, each given as a label, its current text and its
        // setter.
        listOf(
            Triple("名称", name) { v: String -> name = v },
            Triple("规格", specification) { v: String -> specification = v },
            Triple("单位", unit) { v: String -> unit = v },
            Triple("单价（元）", price) { v: String -> price = v },
        ).forEach { (label, value, onChange) ->
            OutlinedTextField(
                value = value,
                onValueChange = { onChange(it); error = "" },
                label = { Text(label) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(8.dp),
            )
        }
        // The two timed-price fields appear only for Anesthesia. Switching to another category
        // hides them but keeps their text, and the save below then ignores that text.
        if (category == CostCategory.Anesthesia) {
            OutlinedTextField(basePrice, { basePrice = it; error = "" }, Modifier.fillMaxWidth(), label = { Text("两小时内价格（元）") }, singleLine = true)
            OutlinedTextField(extraPrice, { extraPrice = it; error = "" }, Modifier.fillMaxWidth(), label = { Text("超时每小时加收（元）") }, singleLine = true)
        }
        if (error.isNotBlank()) Text(error, color = clinicalRed)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            TextButton(onClick = onDismiss) { Text("取消") }
            // This empty weighted column acts as a spacer and pushes 保存项目 to the right edge.
            Column(Modifier.weight(1f)) {}
            // On success, an edited item is copied, so it keeps its id, its source and every field
            // the form does not show. A new item starts from a placeholder whose id is "manual-"
            // plus the current epoch millis and whose source is 手动新增. The copy then overwrites
            // every shown field with trimmed text and parsed cents.
            Button(
                onClick = {
                    val cents = price.parseMoneyCents()
                    val timed = category == CostCategory.Anesthesia && (basePrice.isNotBlank() || extraPrice.isNotBlank())
                    val baseCents = if (timed) basePrice.parseMoneyCents() else null
                    val extraCents = if (timed) extraPrice.parseMoneyCents() else null
                    when {
                        // The checks run in order, and only the first failure is shown. A price of
                        // 0 passes and a negative one fails. timed is true once either timed field
                        // has text, so both must then parse. For example, Anesthesia with 两小时内
                        // "300" still needs a readable 超时 value. A Medication item with leftover
                        // timed text saves null for both, which clears any timed prices the edited
                        // item had.
                        name.isBlank() -> error = "请填写名称"
                        cents == null || cents < 0 -> error = "单价无法识别"
                        timed && (baseCents == null || extraCents == null) -> error = "时长价格无法识别"
                        else -> onSave(
                            (item ?: CatalogItem(
                                id = "manual-${System.currentTimeMillis()}",
                                category = category,
                                name = "",
                                specification = "",
                                unit = "",
                                unitPriceCents = 0,
                                source = "手动新增",
                            )).copy(
                                category = category,
                                name = name.trim(),
                                specification = specification.trim(),
                                unit = unit.trim(),
                                unitPriceCents = cents,
                                twoHourBasePriceCents = baseCents,
                                extraHourPriceCents = extraCents,
                            ),
                        )
                    }
                },
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(containerColor = clinicalTeal),
            ) { Text("保存项目") }
        }
    }
}
