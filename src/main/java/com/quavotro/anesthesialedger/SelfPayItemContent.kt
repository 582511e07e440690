/*
 * Builds one list row. It takes the item at the given index and gives the row edit and delete
 * actions bound to that item.
 */
package com.quavotro.anesthesialedger

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.quavotro.anesthesialedger.model.SelfPayItem

/** 自付条目列表中每一行的内容。 */
class SelfPayItemContent(
    private val items: List<SelfPayItem>,
    private val onDeleteItem: (SelfPayItem) -> Unit,
    private val adding: MutableState<Boolean>,
    private val editingItem: MutableState<SelfPayItem?>,
    private val editorScrollRequest: MutableState<Int>,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must point into the same list that the key and content-type functions read.
        val item = items[index]
        // Kept across recompositions until this row shows a different item.
        val onEdit = remember(item) {
            SelfPayEditAction(item, adding, editingItem, editorScrollRequest)
        }
        // Also keyed on the callback, so a new delete handler replaces the cached action.
        val onDelete = remember(onDeleteItem, item) {
            SelfPayDeleteAction(onDeleteItem, item)
        }
        SelfPayRow(item, onEdit, onDelete)
    }
}
