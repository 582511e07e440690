package com.quavotro.anesthesialedger.ui.theme

// The screens read the palette under these lower-case names. They live in their own file because
// a top-level val here and its capitalised twin in Theme.kt would compile to the same getter.
val clinicalTeal = ClinicalTeal
val clinicalTealSoft = ClinicalTealSoft
val consumableBlue = ConsumableBlue
val consumableBlueSoft = ConsumableBlueSoft
val amberAlert = AmberAlert
val amberAlertSoft = AmberAlertSoft
val clinicalRed = ClinicalRed
val clinicalBackground = ClinicalBackground
val clinicalSurface = ClinicalSurface
val clinicalLine = ClinicalLine
val textPrimary = TextPrimary
val textSecondary = TextSecondary
val ledgerPaper = LedgerPaper
val ledgerMuted = LedgerMuted
val ledgerSelectionTeal = LedgerSelectionTeal
val ledgerSelectionSoft = LedgerSelectionSoft
