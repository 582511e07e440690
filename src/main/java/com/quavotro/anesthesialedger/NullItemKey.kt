package com.quavotro.anesthesialedger

/**
 * Returns null for every item, whatever is passed in.
 */
private object NullItemKey : Function1<Any?, Nothing?> {
    override fun invoke(ignored: Any?): Nothing? = null
}
