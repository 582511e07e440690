/*
 * Shows the records screen's empty placeholder, with title and subtitle chosen by review scope.
 * Month and Day scopes also get a "查看全部" action that sets the scope name to "All". All scope gets
 * no action, since it is already the widest view.
 */
package com.quavotro.anesthesialedger

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.quavotro.anesthesialedger.model.formatShortDate

import java.time.LocalDate

@Composable
internal fun LazyItemScope.RecordsEmptyStateContent(
    reviewScope: RecordsReviewScope,
    today: LocalDate,
    reviewScopeName: MutableState<String>,
    activeMonth: MutableState<LocalDate>,
    selectedDate: MutableState<LocalDate?>
) {
    HomeEmptyState(
        title = when (reviewScope) {
            RecordsReviewScope.All -> "暂无账单记录"
            RecordsReviewScope.Month -> "本月暂无记录"
            RecordsReviewScope.Day -> "当天暂无记录"
        },
        subtitle = when (reviewScope) {
            RecordsReviewScope.All -> "当前还没有保存的账单。"
            RecordsReviewScope.Month -> "${monthTitle(activeMonth.value)} 没有保存的账单。"
            // In Day scope with no selected date, today's date is shown instead.
            RecordsReviewScope.Day -> "${(selectedDate.value ?: today).formatShortDate()} 没有保存的账单。"
        },
        actionLabel = if (reviewScope != RecordsReviewScope.All) "查看全部" else null,
        onAction = if (reviewScope != RecordsReviewScope.All) {
            {
                // The selected date is cleared along with the scope change, so no stale day
                // remains.
                selectedDate.value = null
                reviewScopeName.value = "All"
            }
        } else null
    )
}
