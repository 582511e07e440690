package com.quavotro.anesthesialedger

import com.quavotro.anesthesialedger.model.CaseRecord

// Default content type for every item: none.
internal fun RecordsItemsNoContentType(
    item: CaseRecord?
): Any? {
    // The item is ignored, so every item gets the same null.
    return null
}
