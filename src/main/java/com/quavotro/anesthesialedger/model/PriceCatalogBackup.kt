/*
 * Snapshots catalog items with a creation time, a reason and a separately stored item count.
 */
package com.quavotro.anesthesialedger.model

import java.time.LocalDateTime

data class PriceCatalogBackup(
    val id: String,
    val createdAt: LocalDateTime,
    val reason: String,
    val itemCount: Int,
    val items: List<CatalogItem>
)
