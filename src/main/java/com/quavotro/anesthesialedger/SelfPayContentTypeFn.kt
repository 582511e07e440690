/*
 * Turns a per-item content-type function into an index lookup on the captured list; bad indexes
 * throw.
 */
package com.quavotro.anesthesialedger

import com.quavotro.anesthesialedger.model.SelfPayItem

/** 将列表下标映射为条目的内容类型。 */
class SelfPayContentTypeFn(
    private val contentType: (SelfPayItem) -> Any?,
    private val items: List<SelfPayItem>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
