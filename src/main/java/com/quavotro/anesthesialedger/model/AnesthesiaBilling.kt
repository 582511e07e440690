/*
 * Turns anesthesia billing settings and a case duration into priced line selections.
 * buildAnesthesiaFeeParts checks the hours and normalizes the settings. It then looks up enabled
 * catalog items by id and emits one flat part per fee, plus hourly overtime parts, for each
 * selected method. buildAnesthesiaSelections turns each part into a CaseLineSelection carrying a
 * renamed catalog copy and a proportion percent. The method list supplies display labels and marks
 * which methods accept the critical surcharge.
 */
package com.quavotro.anesthesialedger.model

import kotlin.math.roundToLong

/**
 * Labels are looked up with single, so every methodId reaching buildAnesthesiaSelections must
 * match exactly one entry here or the lookup throws.
 */
val confirmedAnesthesiaMethods = listOf(
    AnesthesiaFeeMethod("qd8-anes-intubation", "插管或喉罩全麻", supportsCritical = true),
    AnesthesiaFeeMethod("qd8-anes-nonintubation", "无插管全麻"),
    AnesthesiaFeeMethod("qd8-anes-bronchial", "支气管内麻醉", supportsCritical = true),
    AnesthesiaFeeMethod("qd8-anes-nerve", "神经阻滞麻醉"),
    AnesthesiaFeeMethod("qd8-anes-neuraxial", "椎管内麻醉"),
)

fun formatAnesthesiaDuration(hours: Double): String {
    if (hours.isInfinite() || hours.isNaN() || hours < 0) return "—"
    // Rounding to whole minutes before splitting keeps the two parts consistent: 1.999 hours
    // rounds to 120 minutes and shows "2h", not "1h60m".
    val totalMinutes = (hours * 60).roundToLong()
    val wholeHours = totalMinutes / 60
    val minutes = totalMinutes % 60
    return if (minutes == 0L) "${wholeHours}h" else "${wholeHours}h${minutes}m"
}

fun buildAnesthesiaSelections(
    settings: AnesthesiaBillingSettings,
    catalog: List<CatalogItem>,
    hours: Double,
): List<CaseLineSelection> = buildAnesthesiaFeeParts(settings, catalog, hours).map { part ->
    val postoperative = settings.isPostoperativeNerveBlock(part.methodId)
    // Only the primary method and a postoperative nerve block bill at 100%; every other selected
    // method bills at 50%.
    val proportionPercent = if (part.methodId == settings.primaryId || postoperative) 100 else 50
    val place = if (postoperative) "术后镇痛100%" else if (proportionPercent == 100) "主麻醉100%" else "副麻醉50%"
    val audience = if (settings.ageGroup == BillingAgeGroup.Child) "儿童加收" else "80岁及以上加收"
    val kind = when (part.kind) {
        AnesthesiaFeePartKind.Base -> "基础费"
        AnesthesiaFeePartKind.AgeBase -> audience
        AnesthesiaFeePartKind.Overtime -> "延时费"
        AnesthesiaFeePartKind.AgeOvertime -> "${audience}的延时"
        AnesthesiaFeePartKind.Critical -> "危重加收"
        AnesthesiaFeePartKind.Combined -> "腰硬联合加收"
    }
    CaseLineSelection(
        part.catalogItem.copy(
            id = "${part.catalogItem.id}${if (postoperative) "-postop" else ""}-fee-${part.kind.name}",
            name = "$place · ${confirmedAnesthesiaMethods.single { it.id == part.methodId }.label} · $kind",
            unit = part.unit,
            unitPriceCents = part.unitPriceCents,
            twoHourBasePriceCents = null,
            extraHourPriceCents = null,
        ),
        part.quantity,
        hours,
        proportionPercent,
    )
}

fun buildAnesthesiaFeeParts(
    settings: AnesthesiaBillingSettings,
    catalog: List<CatalogItem>,
    hours: Double,
): List<AnesthesiaFeePart> {
    require(!hours.isInfinite() && !hours.isNaN() && hours >= 0) { "麻醉时长必须是有效的非负数" }
    val normalized = settings.normalized()
    // Disabled items are dropped here, so referencing one later fails in add's requireNotNull just
    // like a missing id.
    val activeCatalog = catalog.filter { it.enabled }.associateBy { it.id }
    val overtime = extraBillableHoursAfterTwo(hours)

    return buildList {
        // Adds the flat part for a catalog item and, when an overtime kind is given, its hourly extension.
        fun add(methodId: String, itemId: String, kind: AnesthesiaFeePartKind, overtimeKind: AnesthesiaFeePartKind? = null) {
            val item = requireNotNull(activeCatalog[itemId]) { "收费目录缺少或停用了项目：$itemId" }
            this += AnesthesiaFeePart(
                methodId = methodId,
                catalogItem = item,
                kind = kind,
                unitPriceCents = item.twoHourBasePriceCents ?: item.unitPriceCents,
                quantity = 1.0,
                unit = "次",
            )
            val extraHourPriceCents = item.extraHourPriceCents
            // Overtime is computed once and shared by every call; a zero value adds no hourly
            // part.
            if (overtimeKind != null && extraHourPriceCents != null && overtime > 0.0) {
                this += AnesthesiaFeePart(methodId, item, overtimeKind, extraHourPriceCents, overtime, "小时")
            }
        }

        // Sorting on a Boolean puts false first, so the primary method's parts come first, and the
        // stable sort keeps the others in order.
        normalized.selectedMethods.sortedBy { it.id != normalized.primaryId }.forEach { method ->
            val primary = method.id == normalized.primaryId
            // Only the primary method gets overtime parts.
            add(method.id, method.id, AnesthesiaFeePartKind.Base, if (primary) AnesthesiaFeePartKind.Overtime else null)
            val suffix = when (normalized.ageGroup) {
                BillingAgeGroup.Child -> "child"
                BillingAgeGroup.Senior -> "senior"
                BillingAgeGroup.Regular -> null
            }
            // Age surcharges use their own catalog item, e.g. "qd8-anes-neuraxial-senior".
            if (suffix != null) add(method.id, "${method.id}-$suffix", AnesthesiaFeePartKind.AgeBase, if (primary) AnesthesiaFeePartKind.AgeOvertime else null)
            if (normalized.critical && method.supportsCritical) add(method.id, "${method.id}-critical", AnesthesiaFeePartKind.Critical)
            if (normalized.combinedSpinalEpidural && method.id == "qd8-anes-neuraxial") add(method.id, "${method.id}-combined", AnesthesiaFeePartKind.Combined)
        }
    }
}
