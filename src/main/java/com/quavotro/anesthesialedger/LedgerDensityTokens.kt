/*
 * Single object of dp constants for the dense ledger layout, read directly by composables rather
 * than passed as parameters.
 */
package com.quavotro.anesthesialedger

import androidx.compose.ui.unit.dp

/**
 * Fixed spacing and size tokens for the dense ledger layout.
 */
internal object LedgerDensityTokens {
    val OuterPaddingHorizontal = 10.dp
    val OuterPaddingVertical = 4.dp
    val SurfaceRadius = 10.dp
    val InnerPaddingHorizontal = 8.dp
    val InnerPaddingVertical = 6.dp
    val CompactGap = 4.dp
    /**
     * ControlHeight, SecondaryButtonHeight and CatalogMarkerHeight are each 44.dp, but they are
     * separate values, so changing one leaves the others unchanged.
     */
    val ControlHeight = 44.dp
    val SecondaryButtonHeight = 44.dp
    val CatalogTrailingWidth = 140.dp
    val QuantityValueWidth = 52.dp
    val CatalogRowMinHeight = 46.dp
    val CatalogRowVerticalPadding = 1.dp
    val CatalogHorizontalGap = 6.dp
    val CatalogMarkerHeight = 44.dp
    val SelectedIconSize = 28.dp
}
