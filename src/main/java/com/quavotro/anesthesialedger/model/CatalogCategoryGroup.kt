/*
 * Holds the catalog items of one cost category, alongside a stored selected count.
 */
package com.quavotro.anesthesialedger.model

data class CatalogCategoryGroup(
    val category: CostCategory,
    val items: List<CatalogItem>,
    val selectedCount: Int,
)
