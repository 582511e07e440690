package com.quavotro.anesthesialedger

// Default content type for list items: none.
object NullItemLambda : (Any?) -> Nothing? {
    /**
     * Returning null for every item gives all items one shared content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
