/*
 * Index-to-key adapter: it reads the item from the captured list and applies the key function. Bad
 * indexes throw.
 */
package com.quavotro.anesthesialedger

import com.quavotro.anesthesialedger.model.SelfPayItem

/** 将列表下标映射为条目的 key。 */
class SelfPayKeyFn(
    private val key: (SelfPayItem) -> Any,
    private val items: List<SelfPayItem>,
) : (Int) -> Any {

    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
