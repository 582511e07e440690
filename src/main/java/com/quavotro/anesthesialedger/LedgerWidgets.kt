/*
 * Provides the small Compose building blocks the ledger screens share: a section header row, a
 * search field, a filter toggle button, an empty-state block, a grouped catalog list and the
 * bottom summary bar. Callers supply all the data and actions, and every widget reads the theme
 * colors for its text and fills. The only state held here is the summary bar's expanded flag,
 * which the bar remembers itself and toggles with its own button.
 */
package com.quavotro.anesthesialedger

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.quavotro.anesthesialedger.model.CatalogCategoryGroup
import com.quavotro.anesthesialedger.model.CatalogItem
import com.quavotro.anesthesialedger.model.CostCategory
import com.quavotro.anesthesialedger.model.CostSummary
import com.quavotro.anesthesialedger.model.formatMoney
import com.quavotro.anesthesialedger.ui.theme.clinicalLine
import com.quavotro.anesthesialedger.ui.theme.clinicalTeal
import com.quavotro.anesthesialedger.ui.theme.ledgerPaper
import com.quavotro.anesthesialedger.ui.theme.textPrimary
import com.quavotro.anesthesialedger.ui.theme.textSecondary

/**
 * The title takes the width left over after the trailing text is measured, so a long title wraps
 * or shrinks while the trailing text keeps its full size at the end of the row.
 */
@Composable
internal fun SectionHeader(title: String, trailing: String) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(title, modifier = Modifier.weight(1f), style = MaterialTheme.typography.titleMedium, color = textPrimary)
        Text(trailing, style = MaterialTheme.typography.bodyMedium, color = textSecondary)
    }
}

/**
 * The field stays on one line, and a long placeholder is cut with an ellipsis. The search icon has
 * a null content description, so accessibility services skip it.
 */
@Composable
internal fun CompactSearchField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    modifier: Modifier = Modifier,
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        singleLine = true,
        placeholder = { Text(placeholder, maxLines = 1, overflow = TextOverflow.Ellipsis) },
        leadingIcon = { Icon(Icons.Outlined.Search, contentDescription = null) },
        shape = RoundedCornerShape(8.dp),
    )
}

// A selected filter is a filled teal button, an unselected one an outlined button.
@Composable
internal fun FilterButton(label: String, selected: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    if (selected) {
        Button(
            onClick = onClick,
            modifier = modifier,
            shape = RoundedCornerShape(8.dp),
            colors = ButtonDefaults.buttonColors(containerColor = clinicalTeal),
        ) { Text(label, maxLines = 1) }
    } else {
        OutlinedButton(onClick = onClick, modifier = modifier, shape = RoundedCornerShape(8.dp)) {
            Text(label, maxLines = 1)
        }
    }
}

@Composable
internal fun HomeEmptyState(
    title: String,
    subtitle: String,
    actionLabel: String?,
    onAction: (() -> Unit)?,
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(title, style = MaterialTheme.typography.titleMedium, color = textPrimary)
        Text(subtitle, color = textSecondary, style = MaterialTheme.typography.bodyMedium)
        // The button shows only when both the label and the action are given. If either is null,
        // the block shows just the title and subtitle.
        if (actionLabel != null && onAction != null) {
            OutlinedButton(onClick = onAction, shape = RoundedCornerShape(8.dp)) { Text(actionLabel) }
        }
    }
}

/**
 * Catalog items grouped by category; a group's rows show only while isGroupExpanded says so, and
 * each row ends with the caller's trailing control.
 */
@Composable
internal fun CatalogPickerLazyList(
    groups: List<CatalogCategoryGroup>,
    isGroupExpanded: (CatalogCategoryGroup) -> Boolean,
    onToggleGroup: (CostCategory) -> Unit,
    emptyText: String,
    modifier: Modifier = Modifier,
    trailing: @Composable (CatalogItem) -> Unit,
) {
    LazyColumn(modifier) {
        // all returns true for an empty groups list, so emptyText also shows when there are no
        // groups at all.
        if (groups.all { it.items.isEmpty() }) {
            item { Text(emptyText, color = textSecondary, modifier = Modifier.padding(8.dp)) }
        }
        // Groups with no items get no header row. emptyText therefore appears only when no group
        // would be drawn.
        groups.filter { it.items.isNotEmpty() }.forEach { group ->
            val expanded = isGroupExpanded(group)
            // Keys in a lazy list must be unique, so each category may appear in only one group.
            // Stable keys keep rows tied to their content when groups expand or collapse.
            item(key = "group-${group.category}") {
                Row(
                    modifier = Modifier.fillMaxWidth().clickable { onToggleGroup(group.category) }.padding(vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The count covers every item in the group, not just the selected ones. For
                    // example, three items give the label followed by （3）.
                    Text(
                        "${group.category.label}（${group.items.size}）",
                        modifier = Modifier.weight(1f),
                        fontWeight = FontWeight.SemiBold,
                        color = textPrimary,
                    )
                    // The selected count is omitted when it is zero, so unselected groups show
                    // only the name and the toggle text.
                    if (group.selectedCount > 0) {
                        Text("已选 ${group.selectedCount}", color = clinicalTeal, style = MaterialTheme.typography.bodySmall)
                    }
                    // The text names the action a tap will do: 收起 while the group is expanded, 展开
                    // while it is collapsed.
                    Text(if (expanded) " 收起" else " 展开", color = textSecondary, style = MaterialTheme.typography.bodySmall)
                }
            }
            // A collapsed group adds only its header, so its item rows are never composed.
            if (expanded) {
                items(group.items, key = { it.id }) { item ->
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) {
                            Text(item.name, color = textPrimary, maxLines = 1, overflow = TextOverflow.Ellipsis)
                            // A blank specification hides the second line, so the row shows just
                            // the name.
                            if (item.specification.isNotBlank()) {
                                Text(item.specification, color = textSecondary, style = MaterialTheme.typography.bodySmall, maxLines = 1)
                            }
                        }
                        // The name column is weighted, so the trailing control is measured first
                        // and keeps its natural width, while a long name is cut with an ellipsis
                        // instead.
                        trailing(item)
                    }
                }
            }
        }
    }
}

/**
 * The ledger's bottom bar: the total, a status line, the primary and secondary actions, and a
 * 更多 toggle that shows the tertiary action.
 */
@Composable
internal fun BottomSummaryBar(
    summary: CostSummary,
    primaryLabel: String,
    onPrimary: () -> Unit,
    secondaryLabel: String,
    onSecondary: () -> Unit,
    tertiaryLabel: String,
    onTertiary: () -> Unit,
    primaryEnabled: Boolean,
    secondaryEnabled: Boolean,
    initiallyExpanded: Boolean,
    compact: Boolean,
    statusTitle: String,
    statusSubtitle: String,
) {
    // remember has no key, so only the first initiallyExpanded value is used. Later changes to
    // that argument do not reset the toggle while the bar stays in composition.
    var expanded by remember { mutableStateOf(initiallyExpanded) }
    Surface(color = ledgerPaper) {
        Column(Modifier.fillMaxWidth()) {
            HorizontalDivider(color = clinicalLine)
            Column(Modifier.padding(horizontal = 16.dp, vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(statusTitle, color = textPrimary, style = MaterialTheme.typography.bodyMedium)
                        // In compact mode only the status title is shown, and the total stays on
                        // the same row.
                        if (!compact) {
                            Text(statusSubtitle, color = textSecondary, style = MaterialTheme.typography.bodySmall)
                        }
                    }
                    // The total is kept in cents and formatted by formatMoney for display.
                    Text(
                        "合计 ${formatMoney(summary.totalCents)}",
                        color = clinicalTeal,
                        style = MaterialTheme.typography.titleLarge,
                    )
                }
                // The primary and secondary buttons split the free width equally through
                // weight(1f), and the toggle keeps its natural size at the end.
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Button(
                        onClick = onPrimary,
                        enabled = primaryEnabled,
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(8.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = clinicalTeal),
                    ) { Text(primaryLabel) }
                    OutlinedButton(
                        onClick = onSecondary,
                        enabled = secondaryEnabled,
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(8.dp),
                    ) { Text(secondaryLabel) }
                    // The label names what the next tap does: 更多 while collapsed and 收起 while
                    // expanded.
                    TextButton(onClick = { expanded = !expanded }) { Text(if (expanded) "收起" else "更多") }
                }
                // The tertiary button has no enabled flag, unlike the other two, and shows only
                // while expanded, across the full width.
                if (expanded) {
                    OutlinedButton(onClick = onTertiary, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(8.dp)) {
                        Text(tertiaryLabel)
                    }
                }
            }
        }
    }
}
