/*
 * One help section: a title, a summary and ordered item lines.
 */
package com.quavotro.anesthesialedger

data class HelpManualSection(
    val title: String,
    val summary: String,
    val items: List<String>
)
