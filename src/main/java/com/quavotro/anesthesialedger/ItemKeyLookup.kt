package com.quavotro.anesthesialedger

/**
 * Maps a list position to its item's key. Index must be within items.
 */
private class ItemKeyLookup(private val key: (Any) -> Any, private val items: List<Any>) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
