/*
 * Holds an anesthesia billing selection: one primary method id, a set of secondary ids, an age
 * group and add-on flags. Derived properties resolve those ids against the shared
 * confirmedAnesthesiaMethods list to decide which add-ons the selection allows. normalized()
 * prunes ids and flags to what that list supports, and displayLabel() renders the selection as one
 * line of text.
 */
package com.quavotro.anesthesialedger.model

data class AnesthesiaBillingSettings(
    val primaryId: String? = null,
    val secondaryIds: Set<String> = emptySet(),
    val ageGroup: BillingAgeGroup = BillingAgeGroup.Regular,
    val critical: Boolean = false,
    val combinedSpinalEpidural: Boolean = false,
    val postoperativeNerveBlock: Boolean = false,
) {
    /**
     * True only when the primary is one of the three listed ids and the nerve-block id is also
     * among the secondaries; a nerve block chosen as primary does not qualify.
     */
    val supportsPostoperativeNerveBlock: Boolean
        get() = (primaryId in setOf("qd8-anes-intubation", "qd8-anes-nonintubation", "qd8-anes-bronchial")) &&
            secondaryIds.contains("qd8-anes-nerve")

    fun isPostoperativeNerveBlock(methodId: String): Boolean = methodId == "qd8-anes-nerve" &&
        postoperativeNerveBlock &&
        supportsPostoperativeNerveBlock

    /**
     * Follows the order of confirmedAnesthesiaMethods, not the selection order, and ids missing
     * from that list drop out silently.
     */
    val selectedMethods: List<AnesthesiaFeeMethod>
        get() = confirmedAnesthesiaMethods.filter { it.id == primaryId || it.id in secondaryIds }

    val supportsCritical: Boolean
        get() = selectedMethods.any { it.supportsCritical }

    val supportsCombined: Boolean
        get() = selectedMethods.any { it.id == "qd8-anes-neuraxial" }

    // Drops unknown ids and clears flags that the remaining selection cannot support.
    fun normalized(): AnesthesiaBillingSettings {
        val allowedIds = confirmedAnesthesiaMethods.map { it.id }.toSet()
        val normalizedPrimary = primaryId?.takeIf { it in allowedIds }
        // Secondaries are cleared whenever the primary is null or unknown, and the primary is
        // removed from them so no method counts twice.
        val normalizedSecondary = normalizedPrimary
            ?.let { primary -> secondaryIds.filter { it in allowedIds && it != primary }.toSet() }
            .orEmpty()
        val selected = confirmedAnesthesiaMethods.filter { it.id == normalizedPrimary || it.id in normalizedSecondary }
        return copy(
            primaryId = normalizedPrimary,
            secondaryIds = normalizedSecondary,
            critical = critical && selected.any { it.supportsCritical },
            combinedSpinalEpidural = combinedSpinalEpidural && selected.any { it.id == "qd8-anes-neuraxial" },
            postoperativeNerveBlock = postoperativeNerveBlock && supportsPostoperativeNerveBlock,
        )
    }

    fun displayLabel(): String {
        // Without a known primary, the secondaries are ignored and a fixed placeholder is
        // returned.
        val primary = confirmedAnesthesiaMethods.firstOrNull { it.id == primaryId } ?: return "未选择麻醉方式"
        val secondary = confirmedAnesthesiaMethods
            .filter { it.id in secondaryIds && it.id != primary.id }
            .filterNot { isPostoperativeNerveBlock(it.id) }
        val auxiliary = secondary.joinToString("＋") { it.label }
        val nerveDisplay = if (isPostoperativeNerveBlock("qd8-anes-nerve")) "；术后镇痛：神经阻滞100%" else ""
        return "主：${primary.label}" +
            (if (secondary.isEmpty()) "" else "；副：$auxiliary") +
            nerveDisplay
    }
}
