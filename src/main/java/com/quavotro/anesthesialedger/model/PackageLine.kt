/*
 * Points to a catalog item by its id and pairs it with a fractional quantity.
 */
package com.quavotro.anesthesialedger.model

data class PackageLine(
    val catalogItemId: String,
    val quantity: Double
)
