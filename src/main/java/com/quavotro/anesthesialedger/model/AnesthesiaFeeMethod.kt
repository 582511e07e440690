/*
 * Catalog entry for an anesthesia method; supportsCritical enables the critical add-on.
 */
package com.quavotro.anesthesialedger.model

data class AnesthesiaFeeMethod(
    val id: String,
    val label: String,
    val supportsCritical: Boolean = false,
)
