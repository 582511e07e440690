/*
 * Draws one lazy-list row for a catalog item picked by index, and passes PriceItemRow edit and
 * enable-toggle callbacks bound to that item. Editing writes to two states shared through the
 * constructor: it stores the item in editingItem and sets showManualAdd to true.
 */
package com.quavotro.anesthesialedger

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.quavotro.anesthesialedger.model.CatalogItem

internal class PriceManagerItemContent(
    private val items: List<CatalogItem>,
    private val onToggleEnabled: (CatalogItem, Boolean) -> Unit,
    private val showManualAdd: MutableState<Boolean>,
    private val editingItem: MutableState<CatalogItem?>
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Keyed on the item alone, so a new lambda is built when the row's item changes.
        val editAction: () -> Unit = remember(item) {
            {
                editingItem.value = item
                showManualAdd.value = true
            }
        }
        // Binds the item here, so PriceItemRow only has to report the new enabled flag.
        val toggleEnabled: (Boolean) -> Unit = remember(onToggleEnabled, item) {
            { enabled -> onToggleEnabled(item, enabled) }
        }
        PriceItemRow(
            item = item,
            onEdit = editAction,
            onToggleEnabled = toggleEnabled
        )
    }
}
