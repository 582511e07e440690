/*
 * Holds the cost totals for each category, in cents, along with their overall total.
 */
package com.quavotro.anesthesialedger.model

data class CostSummary(
    val medicationCents: Long,
    val consumableCents: Long,
    val anesthesiaCents: Long,
    val totalCents: Long
) {
    /**
     * A zero total gives 0.0 rather than dividing by zero, and 250 of 1000 gives 0.25.
     */
    val medicationRatio: Double =
        if (totalCents == 0L) 0.0 else medicationCents.toDouble() / totalCents.toDouble()
}
