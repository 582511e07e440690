/*
 * Renders one candidate row. Its checkbox shows whether the item's id is in the shared selected
 * set and toggles it.
 */
package com.quavotro.anesthesialedger

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.quavotro.anesthesialedger.model.CatalogItem

/** 候选行：勾选时把条目 id 加入已选集合，取消时移除。 */
internal class UsageCandidateSelection(
    private val selectedIds: MutableState<Set<String>>,
) {

    @Composable
    operator fun invoke(item: CatalogItem) {
        val checked = selectedIds.value.contains(item.id)
        // Assigns a new set instead of changing it in place, so the state sees the change. Adding
        // an id already present leaves the set equal.
        val onCheckedChange: (Boolean) -> Unit = remember(item) {
            { isChecked ->
                selectedIds.value =
                    if (isChecked) selectedIds.value + item.id
                    else selectedIds.value - item.id
            }
        }
        UsageCandidateRow(item, checked, onCheckedChange)
    }
}
