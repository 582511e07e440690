/*
 * One priced fee line: item, kind, unit price in cents, quantity and unit.
 */
package com.quavotro.anesthesialedger.model

data class AnesthesiaFeePart(
    val methodId: String,
    val catalogItem: CatalogItem,
    val kind: AnesthesiaFeePartKind,
    val unitPriceCents: Long,
    val quantity: Double,
    val unit: String,
)
