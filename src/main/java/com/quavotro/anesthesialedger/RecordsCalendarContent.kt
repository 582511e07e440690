/*
 * Renders the month calendar card between two spacers in a lazy list item and connects its
 * callbacks to three shared state holders: the active month, the selected date and the review
 * scope name. Month stepping and day selection both write these holders.
 */
package com.quavotro.anesthesialedger

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.quavotro.anesthesialedger.model.CaseRecord

import java.time.LocalDate

@Composable
internal fun LazyItemScope.RecordsCalendarContent(
    today: LocalDate,
    records: List<CaseRecord>,
    reviewScopeName: MutableState<String>,
    activeMonth: MutableState<LocalDate>,
    selectedDate: MutableState<LocalDate?>,
    reviewScope: RecordsReviewScope
) {
    Spacer(Modifier.height(12.dp))
    RecordsMonthCalendarCard(
        month = activeMonth.value,
        selectedDate = selectedDate.value.takeIf { reviewScope == RecordsReviewScope.Day },
        today = today,
        records = records,
        onPreviousMonth = {
            activeMonth.value = monthStart(activeMonth.value.minusMonths(1))
            selectedDate.value = null
            reviewScopeName.value = "Month"
        },
        onNextMonth = {
            activeMonth.value = monthStart(activeMonth.value.plusMonths(1))
            selectedDate.value = null
            reviewScopeName.value = "Month"
        },
        onSelectDate = { date ->
            selectedDate.value = date
            activeMonth.value = monthStart(date)
            reviewScopeName.value = "Day"
        }
    )
    Spacer(Modifier.height(14.dp))
}
