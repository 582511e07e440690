/*
 * Describes one priced catalog entry, with its cost category, unit, price in whole cents and a
 * default quantity of 1.0.
 */
package com.quavotro.anesthesialedger.model

/**
 * Only the id and the first five fields must be given, and the two hour-based prices may stay
 * null.
 */
data class CatalogItem(
    val id: String,
    val category: CostCategory,
    val name: String,
    val specification: String,
    val unit: String,
    val unitPriceCents: Long,
    val defaultQuantity: Double = 1.0,
    val note: String = "",
    val enabled: Boolean = true,
    val source: String = "",
    val confidence: String = "",
    val twoHourBasePriceCents: Long? = null,
    val extraHourPriceCents: Long? = null,
    val pinned: Boolean = false,
    val phase: String = "",
    val locked: Boolean = false,
)
