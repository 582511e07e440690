/*
 * Two ways to order usage summaries: by amount or by quantity.
 */
package com.quavotro.anesthesialedger.model

enum class UsageSortMode {
    Amount,
    Quantity,
}
