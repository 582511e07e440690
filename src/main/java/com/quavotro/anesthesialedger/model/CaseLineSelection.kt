/*
 * Prices one chosen catalog item once, at construction. The item supplies the unit price for the
 * given hours, which is then scaled by quantity and percent.
 */
package com.quavotro.anesthesialedger.model

import kotlin.math.roundToLong

data class CaseLineSelection(
    val item: CatalogItem,
    val quantity: Double,
    val anesthesiaHours: Double = 2.0,
    val billingPercent: Int = 100,
) {
    val unitAmountCents: Long = item.priceForHours(anesthesiaHours)
    /**
     * Rounds to the nearest cent; e.g. 1000 × 1.5 × 50 / 100 = 750.
     */
    val amountCents: Long = (unitAmountCents * quantity * billingPercent / 100.0).roundToLong()
}
