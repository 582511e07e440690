package com.quavotro.anesthesialedger

import com.quavotro.anesthesialedger.model.PackageTemplate

// Maps a list index to the key of the item at that index.
class ItemKeyLambda(
    private val key: (PackageTemplate) -> Any,
    private val items: List<PackageTemplate>,
) : (Int) -> Any {
    /**
     * index must be within items. Otherwise List access throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
