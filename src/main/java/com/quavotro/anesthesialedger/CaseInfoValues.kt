/*
 * Six text fields passed together; anesthesia hours stay unparsed text, not numbers.
 */
package com.quavotro.anesthesialedger

data class CaseInfoValues(
    val title: String,
    val anesthesiaMethod: String,
    val anesthesiaHoursText: String,
    val inpatientNumber: String,
    val department: String,
    val bedNumber: String
)
