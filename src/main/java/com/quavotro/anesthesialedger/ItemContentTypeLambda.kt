package com.quavotro.anesthesialedger

import com.quavotro.anesthesialedger.model.PackageTemplate

// Maps a list index to the content type of the item at that index.
class ItemContentTypeLambda(
    private val contentType: (PackageTemplate) -> Any?,
    private val items: List<PackageTemplate>,
) : (Int) -> Any? {
    /**
     * Uses the same lookup as the key lambda, so both must receive the same items list.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
