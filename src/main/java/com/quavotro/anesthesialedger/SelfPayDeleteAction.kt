/*
 * Binds one item to the delete callback so a row can fire it with no arguments.
 */
package com.quavotro.anesthesialedger

import com.quavotro.anesthesialedger.model.SelfPayItem

internal class SelfPayDeleteAction(
    private val onDeleteItem: (SelfPayItem) -> Unit,
    private val item: SelfPayItem,
) : () -> Unit {

    override fun invoke() {
        onDeleteItem(item)
    }
}
