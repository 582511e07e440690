package com.quavotro.anesthesialedger

import com.quavotro.anesthesialedger.data.BuiltInPriceCatalog
import com.quavotro.anesthesialedger.model.AnesthesiaBillingSettings
import com.quavotro.anesthesialedger.model.BillingAgeGroup
import com.quavotro.anesthesialedger.model.LedgerCalculator
import com.quavotro.anesthesialedger.model.buildCaseSelections
import com.quavotro.anesthesialedger.model.extraBillableHoursAfterTwo
import org.junit.Assert.assertEquals
import org.junit.Test

// The worked examples of the help's 时长怎么填 section, on the built-in catalog.
class BillingRulesTest {
    private val senior = AnesthesiaBillingSettings(primaryId = "qd8-anes-intubation", ageGroup = BillingAgeGroup.Senior)

    private fun total(settings: AnesthesiaBillingSettings, hours: Double = 3.0) =
        LedgerCalculator.summarize(buildCaseSelections(BuiltInPriceCatalog.items, emptyMap(), hours, settings)).totalCents

    @Test
    fun seniorIntubatedGeneralAnesthesiaForThreeHours() {
        assertEquals(265200L, total(senior))
        assertEquals(316200L, total(senior.copy(critical = true)))
        assertEquals(289950L, total(senior.copy(secondaryIds = setOf("qd8-anes-nerve"))))
    }

    @Test
    fun overtimeRoundsUpToHalfHoursPastTwoHours() {
        assertEquals(0.0, extraBillableHoursAfterTwo(120 / 60.0), 0.0)
        assertEquals(0.5, extraBillableHoursAfterTwo(140 / 60.0), 0.0)
        assertEquals(1.0, extraBillableHoursAfterTwo(151 / 60.0), 0.0)
    }
}
