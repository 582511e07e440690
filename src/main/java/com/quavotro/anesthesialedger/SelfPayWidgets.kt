/*
 * Provides three composables for self-pay entries: a category filter row with per-category counts,
 * a display row for one entry with edit and delete actions, and an editor card that builds a
 * SelfPayItem. The editor keeps its field text in state keyed on the item passed in. It checks the
 * percentage on every recomposition and enables 保存 only for a non-blank name and a whole number
 * from 0 to 100. Each composable reports choices only through its callbacks.
 */
package com.quavotro.anesthesialedger

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.quavotro.anesthesialedger.model.CostCategory
import com.quavotro.anesthesialedger.model.SelfPayItem
import com.quavotro.anesthesialedger.ui.theme.clinicalRed
import com.quavotro.anesthesialedger.ui.theme.textPrimary
import com.quavotro.anesthesialedger.ui.theme.textSecondary

// The self-pay pieces stay hidden in this version (see the 本版变化 help text); these rows only
// let the existing list items compile and draw.

@Composable
internal fun SelfPayFilterRow(
    selectedCategory: CostCategory,
    counts: Map<CostCategory, Int>,
    totalCount: Int,
    onCategorySelected: (CostCategory) -> Unit,
) {
    // Each button reads "shortLabel count/total", and a category missing from counts shows 0. For
    // example, counts {Medication: 3} with totalCount 5 gives "3/5" on that button and "0/5" on
    // the others.
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        CostCategory.entries.forEach { category ->
            FilterButton(
                "${category.shortLabel} ${counts[category] ?: 0}/$totalCount",
                category == selectedCategory,
                { onCategorySelected(category) },
                Modifier.weight(1f),
            )
        }
    }
}

@Composable
internal fun SelfPayRow(item: SelfPayItem, onEdit: () -> Unit, onDelete: () -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(item.name, color = textPrimary)
            // The percentage line is coloured by selfPayColor, based on the entry's percent.
            Text("${item.category.label} · 自付 ${item.selfPayPercent}%", color = selfPayColor(item.selfPayPercent), style = MaterialTheme.typography.bodySmall)
        }
        TextButton(onClick = onEdit) { Text("编辑") }
        TextButton(onClick = onDelete) { Text("删除", color = clinicalRed) }
    }
}

@Composable
internal fun SelfPayEditorCard(item: SelfPayItem?, onCancel: () -> Unit, onSave: (SelfPayItem) -> Unit) {
    // The state is keyed on item, so passing a different item, or null for a new one, resets all
    // three fields.
    var category by remember(item) { mutableStateOf(item?.category ?: CostCategory.Medication) }
    var name by remember(item) { mutableStateOf(item?.name.orEmpty()) }
    var percent by remember(item) { mutableStateOf(item?.selfPayPercent?.toString().orEmpty()) }
    // The trimmed text must be a whole number in 0..100: " 42 " gives 42, while "101", "4.5" or an
    // empty field give null.
    val percentValue = percent.trim().toIntOrNull()?.takeIf { it in 0..100 }
    LedgerCard {
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            CostCategory.entries.forEach { option ->
                FilterButton(option.label, option == category, { category = option }, Modifier.weight(1f))
            }
        }
        OutlinedTextField(name, { name = it }, Modifier.fillMaxWidth(), label = { Text("名称") }, singleLine = true, shape = RoundedCornerShape(8.dp))
        OutlinedTextField(percent, { percent = it }, Modifier.fillMaxWidth(), label = { Text("自付比例（%）") }, singleLine = true, shape = RoundedCornerShape(8.dp))
        // The hint shows only for non-blank invalid input. An empty field shows nothing but still
        // leaves 保存 disabled.
        if (percent.isNotBlank() && percentValue == null) Text("请输入0到100的整数", color = textSecondary)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            TextButton(onClick = onCancel) { Text("取消") }
            // An edited entry keeps its id, source and note. A new one gets "self-pay-" plus the
            // current epoch millis, with empty source and note. The button is disabled while
            // percentValue is null, so this button never reaches the fallback to 0.
            Button(
                onClick = {
                    onSave(
                        SelfPayItem(
                            id = item?.id ?: "self-pay-${System.currentTimeMillis()}",
                            category = category,
                            name = name.trim(),
                            selfPayPercent = percentValue ?: 0,
                            source = item?.source.orEmpty(),
                            note = item?.note.orEmpty(),
                        ),
                    )
                },
                enabled = name.isNotBlank() && percentValue != null,
            ) { Text("保存") }
        }
    }
}
