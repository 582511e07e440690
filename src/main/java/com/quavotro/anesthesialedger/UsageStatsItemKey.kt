/*
 * Maps a lazy-list index to its item's key; Compose requires these keys to be unique within one
 * list.
 */
package com.quavotro.anesthesialedger

import com.quavotro.anesthesialedger.model.UsageSummaryItem

internal class UsageStatsItemKey(
    private val key: (UsageSummaryItem) -> Any,
    private val items: List<UsageSummaryItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
