/*
 * Renders the summary row at a lazy-list index; an index past the end of the held list throws.
 */
package com.quavotro.anesthesialedger

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.quavotro.anesthesialedger.model.UsageSummaryItem

internal class UsageStatsItemContent(
    private val items: List<UsageSummaryItem>,
) {
    @Composable
    fun LazyItemScope.invoke(index: Int) {
        UsageSummaryRow(items[index])
    }
}
