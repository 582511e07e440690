/*
 * Defines three cost categories, each with a full and a one-character label.
 */
package com.quavotro.anesthesialedger.model

enum class CostCategory(val label: String, val shortLabel: String) {
    Medication("药品", "药"),
    Consumable("耗材/项目", "耗"),
    Anesthesia("麻醉项目", "麻")
}
