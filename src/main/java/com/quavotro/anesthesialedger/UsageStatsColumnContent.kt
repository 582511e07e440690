/*
 * Builds the filter panel for usage statistics inside a caller's column. It shows a record-count
 * header, then either date buttons or a read-only range line, then a search field, sort toggles
 * with a clear button, and a grouped catalog checklist. It holds no state of its own: every input
 * is a MutableState or SnapshotStateMap owned by the caller. Each click writes straight into that
 * shared state, so the caller reacts, for example by opening a picker when pickingStart becomes
 * true.
 */
package com.quavotro.anesthesialedger

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.quavotro.anesthesialedger.model.CatalogCategoryGroup
import com.quavotro.anesthesialedger.model.CostCategory
import com.quavotro.anesthesialedger.model.UsageSortMode
import com.quavotro.anesthesialedger.model.formatShortDate
import com.quavotro.anesthesialedger.ui.theme.TextSecondary

import java.time.LocalDate

// Without a search query a group follows its expanded state; with one, every group that has matches is shown.
private fun isGroupVisible(
    expandedCategories: SnapshotStateMap<CostCategory, Boolean>,
    query: MutableState<String>,
    group: CatalogCategoryGroup,
): Boolean =
    if (query.value.isBlank()) {
        // A category missing from the map counts as collapsed, so every group starts closed until
        // it is toggled.
        expandedCategories[group.category] ?: false
    } else {
        // This relies on the caller having already filtered each group's items by the query, since
        // an empty list hides the group.
        group.items.isNotEmpty()
    }

/**
 * Declared on ColumnScope so it can sit inside a caller's Column, with all state hoisted into
 * parameters.
 */
@Composable
internal fun ColumnScope.UsageStatsColumnContent(
    recordsInRange: Int,
    showDateControls: Boolean,
    fixedRangeLabel: String?,
    startDate: LocalDate?,
    endDate: LocalDate?,
    candidateGroups: List<CatalogCategoryGroup>,
    pickingStart: MutableState<Boolean>,
    pickingEnd: MutableState<Boolean>,
    query: MutableState<String>,
    sortMode: MutableState<UsageSortMode>,
    selectedIds: MutableState<Set<String>>,
    expandedCategories: SnapshotStateMap<CostCategory, Boolean>,
) {
    Column(
        modifier = Modifier.padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        SectionHeader("统计条件", "$recordsInRange 台记录")
        if (showDateControls) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(
                    onClick = { pickingStart.value = true },
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(8.dp),
                ) {
                    // A null date gives an empty button label instead of failing.
                    Text(startDate?.formatShortDate().orEmpty(), fontWeight = FontWeight.SemiBold)
                }
                OutlinedButton(
                    onClick = { pickingEnd.value = true },
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(8.dp),
                ) {
                    Text(endDate?.formatShortDate().orEmpty(), fontWeight = FontWeight.SemiBold)
                }
            }
        } else {
            // fixedRangeLabel wins when present. Otherwise both dates must be non-null here, or
            // the !! throws, which gives the form "start - end".
            val statWindowText = fixedRangeLabel ?: "${startDate!!.formatShortDate()} - ${endDate!!.formatShortDate()}"
            Text(
                statWindowText,
                color = TextSecondary,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // Each keystroke writes to query, and any non-blank text switches isGroupVisible from
        // expanded-state mode to match mode.
        CompactSearchField(
            query.value,
            { query.value = it },
            "搜索并勾选项目；不选则统计全部",
            Modifier.fillMaxWidth().height(52.dp),
        )

        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // These two toggles are mutually exclusive because both compare against the single
            // sortMode value.
            FilterButton(
                "按金额",
                sortMode.value == UsageSortMode.Amount,
                { sortMode.value = UsageSortMode.Amount },
                Modifier.weight(1f),
            )
            FilterButton(
                "按数量",
                sortMode.value == UsageSortMode.Quantity,
                { sortMode.value = UsageSortMode.Quantity },
                Modifier.weight(1f),
            )
            // Clears only the selection, while the query and sort mode keep their values.
            OutlinedButton(
                onClick = { selectedIds.value = emptySet() },
                modifier = Modifier.weight(1f),
                shape = RoundedCornerShape(8.dp),
            ) {
                Text("清空")
            }
        }

        // The toggle flips the stored flag, with absent treated as false, so the first tap on a
        // category expands it. While a query is active the flag still changes but has no visible
        // effect until the query is blank. Each checkbox change assigns a new Set, so Compose
        // observes the write, and adding a present id or removing an absent one leaves the set
        // unchanged.
        CatalogPickerLazyList(
            candidateGroups,
            { group -> isGroupVisible(expandedCategories, query, group) },
            { category -> expandedCategories[category] = !(expandedCategories[category] ?: false) },
            "没有匹配项目",
            Modifier.fillMaxWidth().heightIn(max = 320.dp),
        ) { item ->
            Checkbox(
                checked = item.id in selectedIds.value,
                onCheckedChange = { checked ->
                    selectedIds.value = if (checked) selectedIds.value + item.id else selectedIds.value - item.id
                },
            )
        }
    }
}
