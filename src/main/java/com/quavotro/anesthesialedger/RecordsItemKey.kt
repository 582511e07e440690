/*
 * Turns a per-record key function into an index-based key lookup over items.
 */
package com.quavotro.anesthesialedger

import com.quavotro.anesthesialedger.model.CaseRecord

internal fun RecordsItemKey(
    key: (CaseRecord) -> Any,
    items: List<CaseRecord>
): (Int) -> Any {
    return { key(items[it]) }
}
