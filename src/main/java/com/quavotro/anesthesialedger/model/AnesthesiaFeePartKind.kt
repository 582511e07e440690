/*
 * Fee line categories: base, overtime, age-based variants, critical and combined add-ons.
 */
package com.quavotro.anesthesialedger.model

enum class AnesthesiaFeePartKind {
    Base,
    Overtime,
    AgeBase,
    AgeOvertime,
    Critical,
    Combined,
}
