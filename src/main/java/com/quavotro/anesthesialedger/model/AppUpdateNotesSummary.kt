/*
 * Holds the notes picked for display and a count of how many more were left out.
 */
package com.quavotro.anesthesialedger.model

data class AppUpdateNotesSummary(
    val notes: List<String>,
    val overflowCount: Int,
)
