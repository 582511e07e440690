/*
 * Three time spans for reviewing records: month, single day, or all.
 */
package com.quavotro.anesthesialedger

internal enum class RecordsReviewScope {
    Month,
    Day,
    All
}
