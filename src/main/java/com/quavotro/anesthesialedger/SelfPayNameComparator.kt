/*
 * Adds name as a tie-breaker. The previous comparator decides unless it returns zero, and then
 * names compare with compareValues, which puts nulls first.
 */
package com.quavotro.anesthesialedger

import com.quavotro.anesthesialedger.model.SelfPayItem

/** 前一比较相等时，再按名称排序。 */
class SelfPayNameComparator(
    private val previous: Comparator<SelfPayItem>,
) : Comparator<SelfPayItem> {

    override fun compare(o1: SelfPayItem, o2: SelfPayItem): Int {
        val compare = previous.compare(o1, o2)
        return if (compare == 0)
            compareValues(o1.name, o2.name)
        else compare
    }
}
