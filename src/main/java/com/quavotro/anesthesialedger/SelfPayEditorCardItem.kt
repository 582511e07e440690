/*
 * Shows the editor card for the item being edited. Cancel clears the shared editing state, and
 * save passes the updated item on before clearing it.
 */
package com.quavotro.anesthesialedger

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.quavotro.anesthesialedger.model.SelfPayItem

/** 列表顶部的编辑卡片：取消或保存后都关闭编辑状态。 */
internal class SelfPayEditorCardItem(
    private val editing: SelfPayItem,
    private val onUpdateItem: (SelfPayItem) -> Unit,
    private val editingItem: MutableState<SelfPayItem?>,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Has no key because it only touches editingItem, which is fixed for this instance.
        val onCancel: () -> Unit = remember {
            {
                editingItem.value = null
            }
        }
        // Rebuilt when onUpdateItem changes, so an old save handler is not kept.
        val onSave: (SelfPayItem) -> Unit = remember(onUpdateItem) {
            { updated ->
                onUpdateItem(updated)
                // Cleared after the update, so the card closes only once the new item has been
                // handed over.
                editingItem.value = null
            }
        }
        SelfPayEditorCard(editing, onCancel, onSave)
    }
}
