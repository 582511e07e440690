/*
 * Builds a handler that only marks a record as pending deletion in shared state; it removes
 * nothing itself.
 */
package com.quavotro.anesthesialedger

import androidx.compose.runtime.MutableState

import com.quavotro.anesthesialedger.model.CaseRecord

internal fun RecordsDeleteRequestAction(
    record: CaseRecord,
    pendingDelete: MutableState<CaseRecord?>
): () -> Unit {
    return {
        pendingDelete.value = record
    }
}
