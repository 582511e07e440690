/*
 * Built-in quick-add shortcuts and the functions that turn them into candidates for a given
 * catalog. buildQuickAddCandidates keeps enabled supplements, resolves each to an enabled catalog
 * item through resolveQuickAddCatalogItem, skips items already offered and picks a quantity.
 * upsertQuickAddItem and deleteQuickAddItem return new lists rather than changing the input.
 */
package com.quavotro.anesthesialedger.model

val BuiltInQuickAddItems = listOf(
    QuickAddItem(
        id = "quick-sugammadex",
        label = "舒更",
        catalogItemId = "qd8-drug-039",
        targetNamePart = "舒更葡糖钠",
        defaultQuantity = 1.0,
        builtIn = true,
    ),
    QuickAddItem(
        id = "quick-anisodamine",
        label = "山莨菪碱",
        catalogItemId = "qd8-drug-031",
        targetNamePart = "山莨菪碱",
        defaultQuantity = 1.0,
        builtIn = true,
    ),
    QuickAddItem(
        id = "quick-skin-temperature",
        label = "皮肤温度探头",
        catalogItemId = "qd8-supply-002",
        targetNamePart = "一次性皮肤温度传感器探头",
        defaultQuantity = 1.0,
        builtIn = true,
    ),
    QuickAddItem(
        id = "quick-rectal-temperature",
        label = "直肠温度探头",
        catalogItemId = "qd8-supply-003",
        targetNamePart = "一次性直肠温度传感器探头",
        defaultQuantity = 1.0,
        builtIn = true,
    ),
)

fun buildQuickAddCandidates(
    catalog: List<CatalogItem>,
    existingCandidates: List<QuickAddCandidate> = emptyList(),
    supplements: List<QuickAddItem> = BuiltInQuickAddItems,
): List<QuickAddCandidate> {
    // Any supplement that resolves to one of these ids is skipped, so an item already offered is
    // not offered again.
    val existingCatalogIds = existingCandidates.map { it.catalogItemId }.toSet()
    return supplements
        .asSequence()
        .filter { it.enabled }
        .mapNotNull { supplement ->
            val item = resolveQuickAddCatalogItem(supplement, catalog) ?: return@mapNotNull null
            if (existingCatalogIds.contains(item.id)) return@mapNotNull null
            // Quantity takes the larger default, so a supplement default of 1.0 with an item
            // default of 2.0 gives 2.0.
            QuickAddCandidate(
                label = supplement.label,
                catalogItemId = item.id,
                quantity = supplement.defaultQuantity.coerceAtLeast(item.defaultQuantity),
            )
        }
        .toList()
}

fun resolveQuickAddCatalogItem(
    supplement: QuickAddItem,
    catalog: List<CatalogItem>,
): CatalogItem? {
    // An explicit id decides alone: a missing or disabled item returns null with no fallback to
    // name matching.
    supplement.catalogItemId?.let { catalogItemId ->
        return catalog.firstOrNull { it.id == catalogItemId && it.enabled }
    }

    // Without an explicit catalog id, match by name only when exactly one enabled item fits
    val normalizedTarget = normalizedQuickAddText(supplement.targetNamePart)
    // A blank target is rejected first, since it would be contained in every name.
    if (normalizedTarget.isBlank()) return null

    return catalog
        .filter { it.enabled && normalizedQuickAddText(it.name).contains(normalizedTarget) }
        .singleOrNull()
}

fun upsertQuickAddItem(items: List<QuickAddItem>, item: QuickAddItem): List<QuickAddItem> {
    // Replacing at the found index keeps the item's position, and an unknown id is appended at the
    // end.
    val existingIndex = items.indexOfFirst { it.id == item.id }
    return if (existingIndex >= 0) {
        items.toMutableList().also { it[existingIndex] = item }
    } else {
        items + item
    }
}

fun deleteQuickAddItem(items: List<QuickAddItem>, itemId: String): List<QuickAddItem> {
    // An unknown id returns the input list unchanged.
    val item = items.firstOrNull { it.id == itemId } ?: return items
    // Built-in items are disabled instead of removed
    return if (item.builtIn) {
        items.map { if (it.id == itemId) it.copy(enabled = false) else it }
    } else {
        items.filterNot { it.id == itemId }
    }
}

/**
 * Lowercases, then strips whitespace (including the ideographic space) and ASCII or full-width
 * colons, commas, slashes, parentheses and hyphens, so "Drug-A（1）" becomes "druga1".
 */
private fun normalizedQuickAddText(text: String): String {
    return text
        .trim()
        .lowercase()
        .replace(Regex("[\\s\u3000:\uff1a,\uff0c/\uff0f()\uff08\uff09\\-]+"), "")
}
