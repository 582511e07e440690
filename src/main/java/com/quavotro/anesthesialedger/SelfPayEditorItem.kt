/*
 * Opens a blank editor card for a new self-pay item; saving hands the item to onAddItem before
 * clearing adding, while cancelling only clears adding.
 */
package com.quavotro.anesthesialedger

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.quavotro.anesthesialedger.model.SelfPayItem

@Composable
internal fun SelfPayEditorItem(
    adding: MutableState<Boolean>,
    onAddItem: (SelfPayItem) -> Unit,
) {
    SelfPayEditorCard(
        item = null,
        onCancel = { adding.value = false },
        onSave = {
            onAddItem(it)
            adding.value = false
        },
    )
}
