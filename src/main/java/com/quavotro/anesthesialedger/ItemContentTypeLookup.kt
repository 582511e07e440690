package com.quavotro.anesthesialedger

/**
 * Maps a list position to its item's content type, which may be null.
 */
private class ItemContentTypeLookup(private val contentType: (Any) -> Any?, private val items: List<Any>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
