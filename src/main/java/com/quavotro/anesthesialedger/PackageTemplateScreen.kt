package com.quavotro.anesthesialedger

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.quavotro.anesthesialedger.model.AnesthesiaBillingSettings
import com.quavotro.anesthesialedger.model.CatalogItem
import com.quavotro.anesthesialedger.model.CostCategory
import com.quavotro.anesthesialedger.model.PackageLine
import com.quavotro.anesthesialedger.model.PackageTemplate
import com.quavotro.anesthesialedger.model.buildCaseSelections
import com.quavotro.anesthesialedger.model.formatMoney
import com.quavotro.anesthesialedger.model.groupedCatalogItems
import com.quavotro.anesthesialedger.model.nextQuantityAfterDecrease
import com.quavotro.anesthesialedger.model.nextQuantityAfterIncrease
import com.quavotro.anesthesialedger.model.normalizeAnesthesiaMethod
import com.quavotro.anesthesialedger.model.packageCompatibilityIssue
import com.quavotro.anesthesialedger.model.sortedPackageTemplatesForDisplay
import com.quavotro.anesthesialedger.model.summarizePackageTemplate
import com.quavotro.anesthesialedger.ui.theme.clinicalRed
import com.quavotro.anesthesialedger.ui.theme.clinicalTeal
import com.quavotro.anesthesialedger.ui.theme.textPrimary
import com.quavotro.anesthesialedger.ui.theme.textSecondary
import java.time.LocalDateTime

@Composable
internal fun PackageTemplateScreen(
    templates: List<PackageTemplate>,
    catalog: List<CatalogItem>,
    onSave: (PackageTemplate) -> Unit,
    onDelete: (PackageTemplate) -> Unit,
    onTogglePinned: (PackageTemplate) -> Unit,
    onApply: (PackageTemplate) -> Unit,
) {
    val adding = remember { mutableStateOf(false) }
    val editingTemplate = remember { mutableStateOf<PackageTemplate?>(null) }
    var query by remember { mutableStateOf("") }
    val shown = sortedPackageTemplatesForDisplay(templates).filter { query.isBlank() || it.name.contains(query.trim(), ignoreCase = true) }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                CompactSearchField(query, { query = it }, "搜索套餐", Modifier.weight(1f))
                Button(
                    onClick = {
                        editingTemplate.value = null
                        adding.value = true
                    },
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = clinicalTeal),
                ) { Text("新增套餐") }
            }
        }
        if (adding.value) {
            item(key = "add-editor") { AddPackageEditorItem(catalog, onSave, adding)(this) }
        }
        editingTemplate.value?.let { template ->
            item(key = "edit-editor") { EditPackageEditorItem(template, catalog, onSave, onDelete, editingTemplate)(this) }
        }
        if (shown.isEmpty()) {
            item { HomeEmptyState("暂无套餐", "可在记账页“更多”中保存为套餐，或在此新增。", null, null) }
        }
        items(
            count = shown.size,
            key = ItemKeyLambda({ it.id }, shown),
            contentType = ItemContentTypeLambda(NullItemLambda, shown),
        ) { index -> ItemContentLambda(shown, catalog, onTogglePinned, onApply, adding, editingTemplate)(this, index) }
    }
}

@Composable
internal fun PackageTemplateRow(
    template: PackageTemplate,
    catalog: List<CatalogItem>,
    onEdit: () -> Unit,
    onTogglePinned: () -> Unit,
    onApply: () -> Unit,
) {
    // Packages made on an older catalog must be edited before they can be applied.
    val issue = packageCompatibilityIssue(template, catalog)
    val total = runCatching { summarizePackageTemplate(template, catalog).totalCents }.getOrNull()
    LedgerCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text((if (template.pinned) "【置顶】" else "") + template.name, modifier = Modifier.weight(1f), color = textPrimary)
            if (total != null && issue == null) Text(formatMoney(total), color = clinicalTeal)
        }
        Text(
            "${template.anesthesiaMethod} · ${formatQuantity(template.anesthesiaHours)} 小时 · ${template.lines.size} 项",
            color = textSecondary,
            style = MaterialTheme.typography.bodySmall,
        )
        if (issue != null) Text(issue, color = clinicalRed, style = MaterialTheme.typography.bodySmall)
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            TextButton(onClick = onEdit) { Text("编辑") }
            TextButton(onClick = onTogglePinned) { Text(if (template.pinned) "取消置顶" else "置顶") }
            TextButton(onClick = onApply, enabled = issue == null) { Text("套用") }
        }
    }
}

/**
 * Adds a package (template null) or edits one: name, anesthesia settings and duration, and the
 * drug and supply quantities.
 */
@Composable
internal fun PackageEditorCard(
    template: PackageTemplate?,
    catalog: List<CatalogItem>,
    onDismiss: () -> Unit,
    onSave: (PackageTemplate) -> Unit,
    onDelete: (() -> Unit)?,
) {
    var name by remember(template) { mutableStateOf(template?.name.orEmpty()) }
    var billing by remember(template) { mutableStateOf(template?.anesthesiaBilling ?: AnesthesiaBillingSettings()) }
    var hoursText by remember(template) { mutableStateOf(formatQuantity(template?.anesthesiaHours ?: 2.0)) }
    var pickerQuery by remember { mutableStateOf("") }
    var error by remember { mutableStateOf("") }
    val expanded = remember { mutableStateMapOf<CostCategory, Boolean>() }
    // Lines whose item left the catalog or was disabled are dropped, so saving an edit makes an
    // old package usable again.
    val quantities = remember(template) {
        val usable = catalog.filter { it.enabled && it.category != CostCategory.Anesthesia }.map { it.id }.toSet()
        mutableStateMapOf<String, Double>().apply {
            template?.lines?.filter { it.catalogItemId in usable }?.forEach { put(it.catalogItemId, it.quantity) }
        }
    }
    val hours = hoursText.toDoubleOrNull()?.coerceAtLeast(0.0) ?: 2.0
    val selections = runCatching { buildCaseSelections(catalog, quantities.toMap(), hours, billing) }.getOrDefault(emptyList())
    LedgerCard {
        Text(if (template == null) "新增套餐" else "编辑套餐", style = MaterialTheme.typography.titleMedium, color = textPrimary)
        OutlinedTextField(
            value = name,
            onValueChange = { name = it; error = "" },
            label = { Text("套餐名称") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(8.dp),
        )
        AnesthesiaBillingPanel(billing, { billing = it }, selections, hours) { hoursText = it }
        CompactSearchField(pickerQuery, { pickerQuery = it }, "搜索药品或耗材", Modifier.fillMaxWidth())
        CatalogPickerLazyList(
            groupedCatalogItems(catalog.filter { it.category != CostCategory.Anesthesia }, pickerQuery, quantities.keys),
            { group -> pickerQuery.isNotBlank() || expanded[group.category] == true },
            { category -> expanded[category] = expanded[category] != true },
            "没有匹配项目",
            Modifier.fillMaxWidth().heightIn(max = 320.dp),
        ) { item ->
            val quantity = quantities[item.id] ?: 0.0
            Row(verticalAlignment = Alignment.CenterVertically) {
                if (quantity > 0.0) {
                    TextButton(onClick = {
                        val next = item.nextQuantityAfterDecrease(quantity)
                        if (next > 0.0) quantities[item.id] = next else quantities.remove(item.id)
                    }) { Text("－") }
                    Text(formatQuantity(quantity), color = textPrimary)
                }
                TextButton(onClick = { quantities[item.id] = item.nextQuantityAfterIncrease(quantity) }) { Text("＋") }
            }
        }
        if (error.isNotBlank()) Text(error, color = clinicalRed)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            TextButton(onClick = onDismiss) { Text("取消") }
            if (onDelete != null) TextButton(onClick = onDelete) { Text("删除", color = clinicalRed) }
            Column(Modifier.weight(1f)) {}
            Button(
                onClick = {
                    if (name.isBlank()) {
                        error = "请填写套餐名称"
                    } else {
                        val now = LocalDateTime.now()
                        onSave(
                            PackageTemplate(
                                id = template?.id ?: "package-${System.currentTimeMillis()}",
                                name = name.trim(),
                                anesthesiaMethod = normalizeAnesthesiaMethod(billing.displayLabel()),
                                anesthesiaHours = hours,
                                lines = quantities.filterValues { it > 0.0 }.map { (id, quantity) -> PackageLine(id, quantity) },
                                createdAt = template?.createdAt ?: now,
                                updatedAt = now,
                                pinned = template?.pinned ?: false,
                                pinnedAt = template?.pinnedAt,
                                anesthesiaBilling = billing,
                            ),
                        )
                    }
                },
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(containerColor = clinicalTeal),
            ) { Text("保存套餐") }
        }
    }
}

@Composable
internal fun PackageTemplatePreviewDialog(
    template: PackageTemplate,
    catalog: List<CatalogItem>,
    onDismiss: () -> Unit,
    onApply: () -> Unit,
    onManage: () -> Unit,
) {
    val issue = packageCompatibilityIssue(template, catalog)
    val summary = runCatching { summarizePackageTemplate(template, catalog) }.getOrNull()
    val names = catalog.associate { it.id to it.name }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(template.name) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text("${template.anesthesiaMethod} · ${formatQuantity(template.anesthesiaHours)} 小时", color = textSecondary)
                template.lines.forEach { line ->
                    Text("${names[line.catalogItemId] ?: line.catalogItemId} × ${formatQuantity(line.quantity)}", color = textPrimary)
                }
                if (summary != null) Text("合计 ${formatMoney(summary.totalCents)}", color = clinicalTeal)
                if (issue != null) Text(issue, color = clinicalRed)
            }
        },
        confirmButton = { TextButton(onClick = onApply, enabled = issue == null) { Text("套用") } },
        dismissButton = {
            Row {
                TextButton(onClick = onManage) { Text("管理") }
                TextButton(onClick = onDismiss) { Text("关闭") }
            }
        },
    )
}
