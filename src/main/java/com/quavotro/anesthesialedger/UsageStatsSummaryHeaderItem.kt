/*
 * Emits the section header above the summary list, with the held list's entry count appended to
 * the title.
 */
package com.quavotro.anesthesialedger

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.quavotro.anesthesialedger.model.UsageSummaryItem

internal class UsageStatsSummaryHeaderItem(
    private val summary: List<UsageSummaryItem>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        SectionHeader("汇总结果", "${summary.size} 项")
    }
}
