/*
 * Turns the selected case lines into a CostSummary by summing line amounts within each category.
 */
package com.quavotro.anesthesialedger.model

object LedgerCalculator {
    fun summarize(lines: List<CaseLineSelection>): CostSummary {
        // Each filter walks the whole list, so every line counts in exactly one category, and an
        // empty list yields zeros everywhere.
        val medications = lines.filter { it.item.category == CostCategory.Medication }.sumOf { it.amountCents }
        val consumables = lines.filter { it.item.category == CostCategory.Consumable }.sumOf { it.amountCents }
        val anesthesia = lines.filter { it.item.category == CostCategory.Anesthesia }.sumOf { it.amountCents }
        // The total comes from the three category sums, so 300 + 200 + 500 gives 1000.
        return CostSummary(
            medicationCents = medications,
            consumableCents = consumables,
            anesthesiaCents = anesthesia,
            totalCents = medications + consumables + anesthesia
        )
    }
}
