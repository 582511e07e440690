/*
 * Age groups used for billing, each carrying a display label naming its age range.
 */
package com.quavotro.anesthesialedger.model

enum class BillingAgeGroup(val label: String) {
    Regular("7–79岁"),
    Child("未满7岁"),
    Senior("年满80岁"),
}
