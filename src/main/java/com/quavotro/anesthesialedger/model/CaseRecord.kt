/*
 * Holds one recorded anesthesia case: its date, the patient's inpatient, department and bed
 * fields, a ready-made cost summary and the chosen lines. Those three patient fields default to
 * blank, and billing settings may be null.
 */
package com.quavotro.anesthesialedger.model

import java.time.LocalDate

data class CaseRecord(
    val id: String,
    val date: LocalDate,
    val title: String,
    val anesthesiaMethod: String,
    val anesthesiaHours: Double = 2.0,
    val inpatientNumber: String = "",
    val department: String = "",
    val bedNumber: String = "",
    val summary: CostSummary,
    val note: String,
    val lines: List<CaseLineSelection>,
    val anesthesiaBilling: AnesthesiaBillingSettings? = null,
)
