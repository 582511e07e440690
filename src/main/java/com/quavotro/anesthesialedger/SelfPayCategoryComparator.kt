/*
 * Orders self-pay items by the ordinal of their category, so items sort in the category's
 * declaration order.
 */
package com.quavotro.anesthesialedger

import com.quavotro.anesthesialedger.model.SelfPayItem

/** 按类别顺序排序。 */
class SelfPayCategoryComparator : Comparator<SelfPayItem> {

    override fun compare(o1: SelfPayItem, o2: SelfPayItem): Int {
        return compareValues(o1.category.ordinal, o2.category.ordinal)
    }
}
