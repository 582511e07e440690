/*
 * Named catalog entry with a whole-number self-pay percentage, plus optional source and note.
 */
package com.quavotro.anesthesialedger.model

data class SelfPayItem(
    val id: String,
    val category: CostCategory,
    val name: String,
    val selfPayPercent: Int,
    val source: String = "",
    val note: String = "",
)
