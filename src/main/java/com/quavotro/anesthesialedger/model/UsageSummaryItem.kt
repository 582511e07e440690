/*
 * Usage totals for one catalog item, giving summed quantity, the amount in cents and the number of
 * cases.
 */
package com.quavotro.anesthesialedger.model

data class UsageSummaryItem(
    val catalogItemId: String,
    val category: CostCategory,
    val name: String,
    val specification: String,
    val unit: String,
    val totalQuantity: Double,
    val totalAmountCents: Long,
    val caseCount: Int,
)
