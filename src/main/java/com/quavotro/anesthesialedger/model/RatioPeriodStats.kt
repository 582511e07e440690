/*
 * Number of records in a period and the mean of their ratios.
 */
package com.quavotro.anesthesialedger.model

data class RatioPeriodStats(
    val recordCount: Int,
    val averageRatio: Double,
)
