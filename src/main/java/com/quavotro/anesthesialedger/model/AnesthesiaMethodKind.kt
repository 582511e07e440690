/*
 * Anesthesia method categories, each with a full and a short Chinese display label.
 */
package com.quavotro.anesthesialedger.model

enum class AnesthesiaMethodKind(val label: String, val shortLabel: String) {
    General("全身麻醉", "全麻"),
    Neuraxial("椎管内麻醉", "椎管内"),
    NerveBlock("神经阻滞", "神经阻滞"),
    Intravenous("静脉麻醉", "静脉"),
    Other("其他麻醉", "其他"),
}
