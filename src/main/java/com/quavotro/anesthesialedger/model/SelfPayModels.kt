/*
 * Appends a percent sign, so 20 renders as "20%".
 */
package com.quavotro.anesthesialedger.model

fun Int.formatPercent(): String {
    return "$this%"
}
