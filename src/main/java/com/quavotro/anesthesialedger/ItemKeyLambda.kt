package com.quavotro.anesthesialedger

import com.quavotro.anesthesialedger.model.PackageTemplate
import kotlin.jvm.internal.Lambda

// Maps a list index to the key of the item at that index.
class ItemKeyLambda(
    private val key: (PackageTemplate) -> Any,
    private val items: List<PackageTemplate>,
) : Lambda<Any>(1), Function1<Int, Any> {
    /**
     * index must be within items. Otherwise List access throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
