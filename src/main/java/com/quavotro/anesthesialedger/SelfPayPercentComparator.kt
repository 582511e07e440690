/*
 * Adds self-pay percentage as a tie-breaker. Percentages decide only when the previous comparator
 * returns zero, in ascending order with nulls first.
 */
package com.quavotro.anesthesialedger

import com.quavotro.anesthesialedger.model.SelfPayItem

/** 前一比较相等时，再按自付比例排序。 */
class SelfPayPercentComparator(
    private val previous: Comparator<SelfPayItem>,
) : Comparator<SelfPayItem> {

    override fun compare(o1: SelfPayItem, o2: SelfPayItem): Int {
        val compare = previous.compare(o1, o2)
        return if (compare == 0)
            compareValues(o1.selfPayPercent, o2.selfPayPercent)
        else compare
    }
}
