/*
 * Holds a named, reusable set of package lines with anesthesia method and hours, timestamps, and
 * optional pinning and billing settings.
 */
package com.quavotro.anesthesialedger.model

import java.time.LocalDateTime

data class PackageTemplate(
    val id: String,
    val name: String,
    val anesthesiaMethod: String,
    val anesthesiaHours: Double,
    val lines: List<PackageLine>,
    val createdAt: LocalDateTime,
    val updatedAt: LocalDateTime,
    val pinned: Boolean = false,
    val pinnedAt: LocalDateTime? = null,
    val anesthesiaBilling: AnesthesiaBillingSettings? = null
)
