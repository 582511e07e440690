package com.quavotro.anesthesialedger

import kotlin.jvm.internal.Lambda

// Default content type for list items: none.
object NullItemLambda : Lambda<Nothing?>(1), Function1<Any?, Nothing?> {
    /**
     * Returning null for every item gives all items one shared content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
