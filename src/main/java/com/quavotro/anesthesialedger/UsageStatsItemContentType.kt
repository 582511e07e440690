/*
 * Adapts a per-item content-type function to the index-based form that lazy lists expect, by
 * looking up each item.
 */
package com.quavotro.anesthesialedger

import com.quavotro.anesthesialedger.model.UsageSummaryItem

internal class UsageStatsItemContentType(
    private val contentType: (UsageSummaryItem) -> Any?,
    private val items: List<UsageSummaryItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
