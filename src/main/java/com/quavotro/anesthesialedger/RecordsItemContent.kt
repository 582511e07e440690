/*
 * Builds the per-index content for a lazy list of case records, turning each index into a
 * RecentCaseRow with open and delete handlers.
 */
package com.quavotro.anesthesialedger

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.quavotro.anesthesialedger.model.CaseRecord

internal fun RecordsItemContent(
    items: List<CaseRecord>,
    onOpenRecord: (CaseRecord) -> Unit,
    pendingDelete: MutableState<CaseRecord?>
): @Composable LazyItemScope.(Int) -> Unit = { index: Int ->
    val record = items[index]
    val onOpen = remember(onOpenRecord, record) { RecordsOpenRecordAction(onOpenRecord, record) }
    val onDelete = remember(record) { RecordsDeleteRequestAction(record, pendingDelete) }
    RecentCaseRow(record, onOpen, onDelete)
}
