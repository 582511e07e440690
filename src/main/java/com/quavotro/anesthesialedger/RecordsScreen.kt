/*
 * Shows saved case records in two modes, switched by a pair of buttons. The review mode is a list
 * filtered by month, day or all records, with a month calendar. The statistics mode works from a
 * date range, a search query, selected catalog items and a sort mode. RecordsScreen holds the
 * review state, creates the statistics state and builds one LazyColumn whose items are handed
 * those MutableState objects directly. Deletion runs through pendingDelete: once it is set, an
 * AlertDialog drawn after the list asks for confirmation, and only its confirm button calls
 * onDeleteRecord. The statistics date pickers are likewise drawn outside the list, driven by flags
 * in UsageStatsState.
 */
package com.quavotro.anesthesialedger

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.quavotro.anesthesialedger.model.CaseRecord
import com.quavotro.anesthesialedger.model.CatalogItem
import com.quavotro.anesthesialedger.model.CostCategory
import com.quavotro.anesthesialedger.model.UsageSortMode
import com.quavotro.anesthesialedger.model.UsageSummaryItem
import com.quavotro.anesthesialedger.model.formatMoney
import com.quavotro.anesthesialedger.model.groupedCatalogItems
import com.quavotro.anesthesialedger.model.summarizeUsage
import com.quavotro.anesthesialedger.ui.theme.clinicalRed
import com.quavotro.anesthesialedger.ui.theme.clinicalTeal
import com.quavotro.anesthesialedger.ui.theme.clinicalTealSoft
import com.quavotro.anesthesialedger.ui.theme.textPrimary
import com.quavotro.anesthesialedger.ui.theme.textSecondary
import java.time.LocalDate

/**
 * 日历复核 and 统计 over the saved records. Review narrows to a month, a day or all records; the
 * statistics count saved records only, never the draft.
 */
@Composable
internal fun RecordsScreen(
    records: List<CaseRecord>,
    catalog: List<CatalogItem>,
    onOpenRecord: (CaseRecord) -> Unit,
    onDeleteRecord: (CaseRecord) -> Unit,
) {
    // today is read again on every recomposition, but the remembered defaults below keep only its
    // first value.
    val today = LocalDate.now()
    // The mode and the review scope use rememberSaveable and survive activity recreation; the
    // scope is stored as the enum's name and read back by valueOf. The month, selected day,
    // pending delete and statistics state use plain remember and reset on recreation.
    val showStats = rememberSaveable { mutableStateOf(false) }
    val reviewScopeName = rememberSaveable { mutableStateOf(RecordsReviewScope.Month.name) }
    val activeMonth = remember { mutableStateOf(monthStart(today)) }
    val selectedDate = remember { mutableStateOf<LocalDate?>(null) }
    val pendingDelete = remember { mutableStateOf<CaseRecord?>(null) }
    val scope = RecordsReviewScope.valueOf(reviewScopeName.value)
    // With Day scope and no selected date, the filter falls back to today. The result is sorted
    // newest first, and because sortedByDescending is stable, records on the same date keep their
    // order from records.
    val reviewed = when (scope) {
        RecordsReviewScope.All -> records
        RecordsReviewScope.Month -> records.filter { monthStart(it.date) == activeMonth.value }
        RecordsReviewScope.Day -> records.filter { it.date == (selectedDate.value ?: today) }
    }.sortedByDescending { it.date }
    // A new UsageStatsState wrapper is built on every recomposition, but each MutableState inside
    // it is remembered, so the filters persist while this screen stays composed.
    val stats = rememberUsageStatsState(today)

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                FilterButton("复核", !showStats.value, { showStats.value = false }, Modifier.weight(1f))
                FilterButton("统计", showStats.value, { showStats.value = true }, Modifier.weight(1f))
            }
        }
        if (showStats.value) {
            // The statistics items take records and catalog as given and ignore the review scope.
            usageStatsItems(stats, records, catalog)
        } else {
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Tapping a scope writes its name into reviewScopeName, which recomposes this
                    // screen with the new filter.
                    RecordsReviewScope.entries.forEach { option ->
                        FilterButton(
                            when (option) {
                                RecordsReviewScope.Month -> "按月"
                                RecordsReviewScope.Day -> "按日"
                                RecordsReviewScope.All -> "全部"
                            },
                            option == scope,
                            { reviewScopeName.value = option.name },
                            Modifier.weight(1f),
                        )
                    }
                }
            }
            // The calendar item receives the review states themselves, so it can change the month,
            // the day and the scope.
            item { RecordsCalendarContent(today, records, reviewScopeName, activeMonth, selectedDate, scope) }
            if (reviewed.isEmpty()) {
                item { RecordsEmptyStateContent(scope, today, reviewScopeName, activeMonth, selectedDate) }
            } else {
                // Key, content type and content are all built over the same sorted reviewed list,
                // so a given index means the same record in all three.
                items(
                    count = reviewed.size,
                    key = RecordsItemKey({ it.id }, reviewed),
                    contentType = RecordsItemContentType(::RecordsItemsNoContentType, reviewed),
                    itemContent = RecordsItemContent(reviewed, onOpenRecord, pendingDelete),
                )
            }
        }
    }

    // Confirm clears pendingDelete and then calls onDeleteRecord. An outside tap or 取消 only clears
    // it and deletes nothing.
    pendingDelete.value?.let { record ->
        AlertDialog(
            onDismissRequest = { pendingDelete.value = null },
            title = { Text("删除记录") },
            text = { Text("确定删除“${record.title}”（${formatMoney(record.summary.totalCents)}）？") },
            confirmButton = {
                TextButton(onClick = {
                    pendingDelete.value = null
                    onDeleteRecord(record)
                }) { Text("删除", color = clinicalRed) }
            },
            dismissButton = { TextButton(onClick = { pendingDelete.value = null }) { Text("取消") } },
        )
    }
    UsageStatsDatePickers(stats)
}

/**
 * Holds the statistics filters as separate states, so each list item can read and write only the
 * one it needs. pickingStart and pickingEnd open the date dialogs, and expandedCategories is an
 * observable map keyed by CostCategory.
 */
internal class UsageStatsState(
    val startDate: MutableState<LocalDate>,
    val endDate: MutableState<LocalDate>,
    val pickingStart: MutableState<Boolean>,
    val pickingEnd: MutableState<Boolean>,
    val query: MutableState<String>,
    val sortMode: MutableState<UsageSortMode>,
    val selectedIds: MutableState<Set<String>>,
    val expandedCategories: SnapshotStateMap<CostCategory, Boolean>,
)

/**
 * By default the range runs from monthStart(today) to today and the sort is UsageSortMode.Amount,
 * with an empty query and no item selected.
 */
@Composable
private fun rememberUsageStatsState(today: LocalDate) = UsageStatsState(
    startDate = remember { mutableStateOf(monthStart(today)) },
    endDate = remember { mutableStateOf(today) },
    pickingStart = remember { mutableStateOf(false) },
    pickingEnd = remember { mutableStateOf(false) },
    query = remember { mutableStateOf("") },
    sortMode = remember { mutableStateOf(UsageSortMode.Amount) },
    selectedIds = remember { mutableStateOf(emptySet()) },
    expandedCategories = remember { mutableStateMapOf() },
)

private fun LazyListScope.usageStatsItems(
    stats: UsageStatsState,
    records: List<CaseRecord>,
    catalog: List<CatalogItem>,
) {
    val start = stats.startDate.value
    val end = stats.endDate.value
    // Both ends are inclusive: with start on the 1st and end on the 31st, records dated on either
    // day count. If start is after end, no record can pass and the count is 0.
    val recordsInRange = records.count { !it.date.isBefore(start) && !it.date.isAfter(end) }
    // Saved records hold anesthesia fees under derived ids, so no 麻醉项目 item can ever match a line.
    val groups = groupedCatalogItems(catalog, stats.query.value, stats.selectedIds.value)
        .filter { it.category != CostCategory.Anesthesia }
    val summary = summarizeUsage(records, start, end, stats.selectedIds.value, stats.sortMode.value)
    val card = UsageStatsCardItem(
        recordsInRange, true, null, start, end, groups, stats.pickingStart, stats.pickingEnd,
        stats.query, stats.sortMode, stats.selectedIds, stats.expandedCategories,
    )
    // The filter card comes first, then the summary header, then one row per summary entry keyed
    // by catalogItemId, so each id may appear only once in summary.
    item { with(card) { invoke() } }
    item { with(UsageStatsSummaryHeaderItem(summary)) { invoke() } }
    items(
        count = summary.size,
        key = UsageStatsItemKey({ it.catalogItemId }, summary),
        contentType = UsageStatsItemContentType(UsageStatsNullContentType, summary),
    ) { index -> with(UsageStatsItemContent(summary)) { invoke(index) } }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun UsageStatsDatePickers(stats: UsageStatsState) {
    // Each pair links an open flag to the date it edits, and the dialog opens on that date's
    // current value.
    listOf(stats.pickingStart to stats.startDate, stats.pickingEnd to stats.endDate).forEach { (picking, date) ->
        if (picking.value) {
            val pickerState = rememberDatePickerState(initialSelectedDateMillis = date.value.toPickerMillis())
            // Confirm writes the date back only when the picker holds a selection, then closes the
            // dialog. Dismissing closes it without touching the date.
            DatePickerDialog(
                onDismissRequest = { picking.value = false },
                confirmButton = {
                    TextButton(onClick = {
                        pickerState.selectedDateMillis?.let { date.value = it.toLocalDateFromPicker() }
                        picking.value = false
                    }) { Text("确定") }
                },
                dismissButton = { TextButton(onClick = { picking.value = false }) { Text("取消") } },
            ) { DatePicker(pickerState) }
        }
    }
}

/**
 * One month as a grid from Monday to Sunday; a day with records shows how many, and the selected
 * day is filled.
 */
@Composable
internal fun RecordsMonthCalendarCard(
    month: LocalDate,
    selectedDate: LocalDate?,
    today: LocalDate,
    records: List<CaseRecord>,
    onPreviousMonth: () -> Unit,
    onNextMonth: () -> Unit,
    onSelectDate: (LocalDate) -> Unit,
) {
    // Counts are keyed by exact date across all records passed in, and a date with no entry shows
    // no count.
    val countByDate = records.groupingBy { it.date }.eachCount()
    LedgerCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onPreviousMonth) { Text("上月") }
            Text(monthTitle(month), modifier = Modifier.weight(1f), textAlign = TextAlign.Center, color = textPrimary)
            TextButton(onClick = onNextMonth) { Text("下月") }
        }
        Row {
            listOf("一", "二", "三", "四", "五", "六", "日").forEach {
                Text(it, modifier = Modifier.weight(1f), textAlign = TextAlign.Center, color = textSecondary)
            }
        }
        // Monday has dayOfWeek value 1, so leading is the number of blank cells before day 1, from
        // 0 for Monday to 6 for Sunday. This requires month to be the first day of its month. The
        // row count rounds leading + days up to whole weeks. For a 31-day month that starts on a
        // Wednesday, leading is 2 and (2 + 31 + 6) / 7 gives 5 rows. Column 0 of week 0 maps to
        // day -1 and stays blank, while column 2 maps to day 1.
        val leading = month.dayOfWeek.value - 1
        val days = month.lengthOfMonth()
        (0 until (leading + days + 6) / 7).forEach { week ->
            Row {
                (0 until 7).forEach { column ->
                    val day = week * 7 + column - leading + 1
                    // Cells outside 1..days become empty weighted columns, so every row keeps
                    // seven equal slots.
                    if (day in 1..days) {
                        val date = month.withDayOfMonth(day)
                        val count = countByDate[date] ?: 0
                        val selected = date == selectedDate
                        Column(
                            modifier = Modifier
                                .weight(1f)
                                .height(44.dp)
                                .background(if (selected) clinicalTealSoft else Color.Transparent, RoundedCornerShape(6.dp))
                                .clickable { onSelectDate(date) },
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            // Today's number is tinted teal whether or not it is selected;
                            // selection only sets the background.
                            Text("$day", color = if (date == today) clinicalTeal else textPrimary)
                            if (count > 0) {
                                Text("${count}台", color = clinicalTeal, style = MaterialTheme.typography.labelSmall)
                            }
                        }
                    } else {
                        Column(Modifier.weight(1f)) {}
                    }
                }
            }
        }
    }
}

@Composable
internal fun UsageSummaryRow(item: UsageSummaryItem) {
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(item.name, color = textPrimary)
            Text(
                "${formatQuantity(item.totalQuantity)}${item.unit} · ${item.caseCount} 台",
                color = textSecondary,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        Text(formatMoney(item.totalAmountCents), color = textPrimary)
    }
}

@Composable
internal fun UsageCandidateRow(item: CatalogItem, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(item.name, modifier = Modifier.weight(1f), color = textPrimary)
        Checkbox(checked = checked, onCheckedChange = onCheckedChange)
    }
}
