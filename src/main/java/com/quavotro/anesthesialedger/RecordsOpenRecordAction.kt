/*
 * Binds one record to the open callback, giving a no-argument click handler for its row.
 */
package com.quavotro.anesthesialedger

import com.quavotro.anesthesialedger.model.CaseRecord

internal fun RecordsOpenRecordAction(
    onOpenRecord: (CaseRecord) -> Unit,
    record: CaseRecord
): () -> Unit {
    return {
        onOpenRecord(record)
    }
}
