/*
 * Pairs a display label with a catalog item id and a quantity.
 */
package com.quavotro.anesthesialedger.model

data class QuickAddCandidate(
    val label: String,
    val catalogItemId: String,
    val quantity: Double
)
