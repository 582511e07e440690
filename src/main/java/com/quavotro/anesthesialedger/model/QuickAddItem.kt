package com.quavotro.anesthesialedger.model

/**
 * targetNamePart is required even when catalogItemId is null. Defaults are quantity 1.0, enabled,
 * and not built in.
 */
data class QuickAddItem(
    val id: String,
    val label: String,
    val catalogItemId: String? = null,
    val targetNamePart: String,
    val defaultQuantity: Double = 1.0,
    val enabled: Boolean = true,
    val builtIn: Boolean = false
)

// QuickAddStore reads the built-in list through this call; a getter of the same name in
// QuickAddModels.kt would clash with the val's own getter.
fun getBuiltInQuickAddItems(): List<QuickAddItem> = BuiltInQuickAddItems
