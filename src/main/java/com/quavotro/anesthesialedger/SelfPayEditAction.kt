/*
 * Moves the screen out of add mode into editing this item, then asks for a scroll to the editor.
 */
package com.quavotro.anesthesialedger

import androidx.compose.runtime.MutableState

import com.quavotro.anesthesialedger.model.SelfPayItem

/** 退出新增模式，打开该条目的编辑，并请求滚动到编辑器。 */
internal class SelfPayEditAction(
    private val item: SelfPayItem,
    private val adding: MutableState<Boolean>,
    private val editingItem: MutableState<SelfPayItem?>,
    private val editorScrollRequest: MutableState<Int>,
) : () -> Unit {

    override fun invoke() {
        adding.value = false
        editingItem.value = item
        // A new count on every tap, so a repeated request still changes the state.
        editorScrollRequest.value = editorScrollRequest.value + 1
    }
}
