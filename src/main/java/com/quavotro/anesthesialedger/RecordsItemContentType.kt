/*
 * Adapts a per-record content-type function into an index-based lookup over items.
 */
package com.quavotro.anesthesialedger

import com.quavotro.anesthesialedger.model.CaseRecord

internal fun RecordsItemContentType(
    contentType: (CaseRecord) -> Any?,
    items: List<CaseRecord>
): (Int) -> Any? {
    return { contentType(items[it]) }
}
