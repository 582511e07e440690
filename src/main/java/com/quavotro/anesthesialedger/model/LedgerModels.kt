/*
 * Pure helper functions for an anesthesia cost ledger: they turn free-text anesthesia methods into
 * kinds and labels, price catalog items by hours and step their quantities, and edit, filter and
 * group catalog lists without mutating them. Case selections come from the catalog plus a quantity
 * map keyed by item id. When billing settings are present, anesthesia-category lines come from
 * buildAnesthesiaSelections instead of manual entries. Package templates go through the same
 * selection path before summaries, and the usage and ratio statistics read saved case records over
 * inclusive date ranges.
 */
package com.quavotro.anesthesialedger.model

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.math.ceil
import kotlin.math.roundToLong

/**
 * The order of this list sets the order in which kinds are detected and joined into labels; Other
 * is left out so it is never offered for selection.
 */
val selectableAnesthesiaMethodKinds = listOf(
    AnesthesiaMethodKind.General,
    AnesthesiaMethodKind.Neuraxial,
    AnesthesiaMethodKind.NerveBlock,
    AnesthesiaMethodKind.Intravenous
)

private val dateFormatter = DateTimeFormatter.ofPattern("M月d日", Locale.CHINA)

fun anesthesiaMethodKindOf(value: String): AnesthesiaMethodKind {
    // Returns the first detected kind in selectable order, so text matching several kinds yields
    // the earliest; unmatched text yields Other.
    return parseAnesthesiaMethodKinds(value).firstOrNull() ?: AnesthesiaMethodKind.General
}

fun parseAnesthesiaMethodKinds(value: String): List<AnesthesiaMethodKind> {
    // Matching is by substring on lowercased text, so "TIVA" in any case hits the intravenous
    // keyword and one string can match several kinds.
    val text = value.trim().lowercase(Locale.CHINA)
    // Blank input is treated as general anesthesia, not as unrecognised.
    if (text.isBlank()) return listOf(AnesthesiaMethodKind.General)
    val result = mutableListOf<AnesthesiaMethodKind>()
    selectableAnesthesiaMethodKinds.forEach { kind ->
        when (kind) {
            AnesthesiaMethodKind.General -> if (listOf("全麻", "全身", "气管插管", "喉罩").any { it in text }) result += kind
            AnesthesiaMethodKind.Neuraxial -> if (listOf("腰硬", "椎管", "腰麻", "硬膜外", "蛛网膜").any { it in text }) result += kind
            AnesthesiaMethodKind.NerveBlock -> if (listOf("神经阻滞", "神经阻", "阻滞", "臂丛", "坐骨", "股神经").any { it in text }) result += kind
            AnesthesiaMethodKind.Intravenous -> if (listOf("静脉", "tiva", "全凭静脉", "静脉镇静").any { it in text }) result += kind
            AnesthesiaMethodKind.Other -> Unit
        }
    }
    // The result is never empty: text with no keyword hit becomes a single Other.
    return result.ifEmpty { listOf(AnesthesiaMethodKind.Other) }
}

fun formatAnesthesiaMethodFull(kinds: Collection<AnesthesiaMethodKind>): String {
    // Output order follows selectableAnesthesiaMethodKinds regardless of input order. Other is
    // dropped, and an empty result falls back to General.
    val ordered = selectableAnesthesiaMethodKinds.filter { it in kinds }
    val pick = ordered.ifEmpty { listOf(AnesthesiaMethodKind.General) }
    return pick.joinToString(" + ") { it.label }
}

fun anesthesiaMethodShortLabel(value: String): String {
    // Text that already carries the primary-method prefix, or is the fixed not-selected
    // placeholder, passes through untouched; this check runs on the untrimmed value.
    if (value.startsWith("主：") || value == "未选择麻醉方式") return value
    val kinds = parseAnesthesiaMethodKinds(value)
    val hasOther = kinds.any { it == AnesthesiaMethodKind.Other }
    // Unrecognised text is shown as typed, trimmed and cut to its first six characters.
    if (hasOther) return normalizeAnesthesiaMethod(value).take(6)
    return kinds.joinToString(" + ") { it.shortLabel }
}

fun anesthesiaMethodDisplayLabel(value: String): String {
    if (value.startsWith("主：") || value == "未选择麻醉方式") return value
    val kinds = parseAnesthesiaMethodKinds(value)
    val hasOther = kinds.any { it == AnesthesiaMethodKind.Other }
    if (hasOther) {
        // Unrecognised text keeps its trimmed wording instead of being replaced by a canonical
        // label.
        return normalizeAnesthesiaMethod(value)
    }
    return formatAnesthesiaMethodFull(kinds)
}

fun CatalogItem.hasTimeAddOn(): Boolean {
    // Both time prices must be set; if either is null, the item is priced per unit.
    return twoHourBasePriceCents != null && extraHourPriceCents != null
}

// 超出两小时的部分按半小时向上取整
fun extraBillableHoursAfterTwo(hours: Double): Double {
    // Example: 3.2 hours leaves 1.2 hours over, ceil(2.4) is 3 half-hour units, so 1.5 extra hours
    // are billed; anything up to 2 hours bills zero extra.
    val below = (hours - 2.0).coerceAtLeast(0.0)
    val units = ceil(below * 2.0)
    return units / 2.0
}

fun CatalogItem.priceForHours(hours: Double): Long {
    val base = twoHourBasePriceCents
    val extra = extraHourPriceCents
    return if (base != null && extra != null) {
        // Example: base 30000 cents, extra 10000 cents per hour, 3.2 hours gives 30000 + 1.5 ×
        // 10000 = 45000 cents.
        base + (extraBillableHoursAfterTwo(hours) * extra).roundToLong()
    } else {
        unitPriceCents
    }
}

fun CatalogItem.quantityStep(): Double {
    // Fractional defaults such as 0.5 step by themselves, and anything of 1 or more steps by 1.
    return if (defaultQuantity < 1.0) defaultQuantity else 1.0
}

fun CatalogItem.nextQuantityAfterIncrease(currentQuantity: Double): Double {
    // From zero or below, an increase jumps straight to the default quantity instead of one step.
    if (currentQuantity <= 0.0) return defaultQuantity
    return currentQuantity + quantityStep()
}

fun CatalogItem.nextQuantityAfterDecrease(currentQuantity: Double): Double {
    val next = (currentQuantity - quantityStep()).coerceAtLeast(0.0)
    // Values under 0.001 snap to zero so repeated fractional steps cannot leave a tiny
    // floating-point remainder.
    return if (next < 0.001) 0.0 else next
}

fun ledgerCatalogItemsInDisplayOrder(
    items: List<CatalogItem>,
    quantities: Map<String, Double>
): List<CatalogItem> {
    // Pinned items that are allowed to be pinned come first; the original index breaks ties, so
    // each group keeps catalog order.
    return items.withIndex()
        .sortedWith(
            compareByDescending<IndexedValue<CatalogItem>> { it.value.canBePinnedInLedger() && it.value.pinned }
                .thenBy { it.index }
        )
        .map { it.value }
}

fun CatalogItem.canBePinnedInLedger(): Boolean {
    return category == CostCategory.Medication || category == CostCategory.Consumable
}

fun setCatalogItemPinned(
    items: List<CatalogItem>,
    itemId: String,
    pinned: Boolean
): List<CatalogItem> {
    return items.map { item ->
        when {
            item.id != itemId -> item
            // Items outside the medication and consumable categories are forced unpinned whatever
            // flag is requested.
            !item.canBePinnedInLedger() -> item.copy(pinned = false)
            else -> item.copy(pinned = pinned)
        }
    }
}

fun clearQuantitiesForCategory(
    quantities: Map<String, Double>,
    catalog: List<CatalogItem>,
    category: CostCategory?
): Map<String, Double> {
    // A null category clears every quantity, not just one category.
    if (category == null) return emptyMap()
    val categoryItemIds = catalog.asSequence()
        .filter { it.category == category }
        .map { it.id }
        .toSet()
    return quantities.filterKeys { itemId -> itemId !in categoryItemIds }
}

fun replaceCatalogItemById(
    items: List<CatalogItem>,
    updated: CatalogItem
): List<CatalogItem> = items.map { item ->
    if (item.id == updated.id) updated else item
}

fun setCatalogItemEnabled(
    items: List<CatalogItem>,
    itemId: String,
    enabled: Boolean
): List<CatalogItem> = items.map { item ->
    if (item.id == itemId) item.copy(enabled = enabled) else item
}

fun visibleCatalogItems(items: List<CatalogItem>): List<CatalogItem> = items.filter { it.enabled }

fun groupedCatalogItems(
    catalog: List<CatalogItem>,
    query: String,
    selectedItemIds: Set<String> = emptySet(),
    enabledOnly: Boolean = true,
    excludeSelected: Boolean = false
): List<CatalogCategoryGroup> {
    val normalizedQuery = query.trim()
    // One group is returned per CostCategory entry in enum order, even when its filtered list is
    // empty.
    return CostCategory.entries.map { category ->
        val categoryItems = catalog.filter { it.category == category }
        val items = categoryItems.asSequence()
            .filter { !enabledOnly || it.enabled }
            .filter { !excludeSelected || it.id !in selectedItemIds }
            .filter { item ->
                normalizedQuery.isBlank() ||
                    item.name.contains(normalizedQuery, ignoreCase = true) ||
                    item.specification.contains(normalizedQuery, ignoreCase = true)
            }
            .toList()
        CatalogCategoryGroup(
            category = category,
            items = items,
            selectedCount = categoryItems.count { it.id in selectedItemIds }
        )
    }
}

fun buildCaseSelections(
    catalog: List<CatalogItem>,
    quantities: Map<String, Double>,
    anesthesiaHours: Double,
    anesthesiaBilling: AnesthesiaBillingSettings? = null
): List<CaseLineSelection> {
    val manual = catalog
        .filter {
            // With billing settings, anesthesia-category items are dropped from manual entry, so
            // they cannot be counted twice alongside the computed anesthesia lines.
            it.enabled &&
                (anesthesiaBilling == null || it.category != CostCategory.Anesthesia)
        }
        .mapNotNull { item ->
            val quantity = quantities[item.id]
            // Missing, zero and negative quantities produce no line.
            if (quantity != null && quantity > 0) {
                CaseLineSelection(item = item, quantity = quantity, anesthesiaHours = anesthesiaHours)
            } else {
                null
            }
        }
    val anesthesia = if (anesthesiaBilling != null) {
        // A null result from the anesthesia builder is treated as no anesthesia lines.
        buildAnesthesiaSelections(anesthesiaBilling, catalog, anesthesiaHours).orEmpty()
    } else {
        emptyList()
    }
    // Manual lines always come before anesthesia lines in the result.
    return manual + anesthesia
}

fun buildPackageLines(selections: List<CaseLineSelection>): List<PackageLine> {
    return selections
        .filter { it.quantity > 0 }
        .map { PackageLine(it.item.id, it.quantity) }
}

fun buildSelectionsFromPackage(
    template: PackageTemplate,
    catalog: List<CatalogItem>
): List<CaseLineSelection> {
    val billing = template.anesthesiaBilling
    if (billing != null) {
        // If a template has several lines for one item id, the last one wins in the quantity map.
        return buildCaseSelections(
            catalog = catalog,
            quantities = template.lines.associate { it.catalogItemId to it.quantity },
            anesthesiaHours = template.anesthesiaHours,
            anesthesiaBilling = billing
        )
    }
    // Templates without billing settings map their lines straight onto the catalog; lines whose
    // item is no longer in the catalog are skipped, and this path does not check enabled.
    val catalogMap = catalog.associateBy { it.id }
    return template.lines.mapNotNull { line ->
        val item = catalogMap[line.catalogItemId] ?: return@mapNotNull null
        if (line.quantity <= 0) return@mapNotNull null
        CaseLineSelection(item = item, quantity = line.quantity, anesthesiaHours = template.anesthesiaHours)
    }
}

fun packageCompatibilityIssue(template: PackageTemplate, catalog: List<CatalogItem>): String? {
    // Only enabled, non-anesthesia items count as valid manual lines, so a template line pointing
    // at an anesthesia or disabled item is reported here.
    val manualIds = catalog
        .filter { it.enabled && it.category != CostCategory.Anesthesia }
        .map { it.id }
        .toSet()
    val unknownManual = template.lines.any { it.catalogItemId !in manualIds }
    if (unknownManual) {
        return "套餐包含旧目录或已停用项目，请编辑重建后套用。"
    }
    val billing = template.anesthesiaBilling
        ?: return "套餐尚未设置主、副麻醉，请编辑确认后套用。"
    // Checks run in order: unknown lines, missing billing, then a trial anesthesia build whose
    // exception message, if any, becomes the issue text.
    return runCatching {
        buildAnesthesiaSelections(billing, catalog, template.anesthesiaHours)
        null
    }.getOrElse { it.message }
}

fun summarizePackageTemplate(
    template: PackageTemplate,
    catalog: List<CatalogItem>
): CostSummary {
    // Non-positive lines are dropped before the shared selection path, which also skips disabled
    // items.
    val quantities = template.lines
        .filter { it.quantity > 0 }
        .associate { it.catalogItemId to it.quantity }
    return LedgerCalculator.summarize(
        buildCaseSelections(
            catalog = catalog,
            quantities = quantities,
            anesthesiaHours = template.anesthesiaHours,
            anesthesiaBilling = template.anesthesiaBilling
        )
    )
}

fun sortedPackageTemplatesForDisplay(templates: List<PackageTemplate>): List<PackageTemplate> = templates.sortedWith(
    compareByDescending<PackageTemplate> { it.pinned }
        .thenByDescending { it.pinnedAt ?: LocalDateTime.MIN }
        .thenByDescending { it.updatedAt }
)

fun buildDraftCaseRecord(
    date: LocalDate,
    title: String,
    anesthesiaMethod: String,
    anesthesiaHours: Double,
    inpatientNumber: String,
    department: String,
    bedNumber: String,
    selections: List<CaseLineSelection>,
    summary: CostSummary = LedgerCalculator.summarize(selections),
    anesthesiaBilling: AnesthesiaBillingSettings? = null
): CaseRecord = CaseRecord(
    id = "draft",
    date = date,
    title = normalizeCaseTitle(title),
    anesthesiaMethod = normalizeAnesthesiaMethod(anesthesiaMethod),
    anesthesiaHours = anesthesiaHours,
    inpatientNumber = inpatientNumber.trim(),
    department = department.trim(),
    bedNumber = bedNumber.trim(),
    summary = summary,
    note = "本地草稿，不含患者姓名",
    lines = selections,
    anesthesiaBilling = anesthesiaBilling
)

fun filterCaseRecordsByDate(records: List<CaseRecord>, date: LocalDate?): List<CaseRecord> {
    return if (date == null) records else records.filter { it.date == date }
}

fun deleteCaseRecordById(records: List<CaseRecord>, recordId: String): List<CaseRecord> {
    return records.filterNot { it.id == recordId }
}

fun medicationRatioStatsForDays(
    records: List<CaseRecord>,
    endDate: LocalDate,
    days: Long
): RatioPeriodStats {
    // The window includes both ends: days = 7 ending on the 10th starts on the 4th; days of 0 or 1
    // cover only endDate.
    val startDate = endDate.minusDays((days - 1).coerceAtLeast(0))
    val filtered = records.filter {
        !it.date.isBefore(startDate) && !it.date.isAfter(endDate)
    }
    // Each record counts equally in the plain average, regardless of its total cost.
    val average = if (filtered.isEmpty()) 0.0 else filtered.map { it.summary.medicationRatio }.average()
    return RatioPeriodStats(recordCount = filtered.size, averageRatio = average)
}

fun summarizeUsage(
    records: List<CaseRecord>,
    startDate: LocalDate,
    endDate: LocalDate,
    selectedItemIds: Set<String>,
    sortMode: UsageSortMode
): List<UsageSummaryItem> {
    val inRange = records.filter { !it.date.isBefore(startDate) && !it.date.isAfter(endDate) }
    // A linked map keeps first-seen item order, which the stable sort below preserves for items
    // equal in both sort key and name.
    val byItem = linkedMapOf<String, MutableList<Pair<String, CaseLineSelection>>>()
    inRange.forEach { record ->
        record.lines.forEach { line ->
            if (selectedItemIds.isEmpty() || line.item.id in selectedItemIds) {
                byItem.getOrPut(line.item.id) { mutableListOf() }.add(record.id to line)
            }
        }
    }
    val items = byItem.map { (itemId, rows) ->
        val sample = rows.first().second.item
        UsageSummaryItem(
            catalogItemId = itemId,
            category = sample.category,
            name = sample.name,
            specification = sample.specification,
            unit = sample.unit,
            totalQuantity = rows.sumOf { it.second.quantity },
            totalAmountCents = rows.sumOf { it.second.amountCents },
            caseCount = rows.map { it.first }.distinct().size
        )
    }
    return when (sortMode) {
        UsageSortMode.Amount -> items.sortedWith(
            compareByDescending<UsageSummaryItem> { it.totalAmountCents }.thenBy { it.name }
        )
        UsageSortMode.Quantity -> items.sortedWith(
            compareByDescending<UsageSummaryItem> { it.totalQuantity }.thenBy { it.name }
        )
    }
}

fun normalizeCaseTitle(value: String): String {
    val trimmed = value.trim()
    return trimmed.ifBlank { "未命名手术" }
}

fun normalizeAnesthesiaMethod(value: String): String {
    val trimmed = value.trim()
    if (trimmed.startsWith("主：") || trimmed == "未选择麻醉方式") return trimmed
    // Blank input becomes the general anesthesia label, unlike the short and display helpers,
    // which parse blank text.
    if (trimmed.isBlank()) return AnesthesiaMethodKind.General.label
    val kinds = parseAnesthesiaMethodKinds(trimmed)
    val hasOther = kinds.any { it == AnesthesiaMethodKind.Other }
    if (hasOther) {
        return trimmed
    }
    // Example: text containing both neuraxial and general keywords is rewritten as the general
    // label, then " + ", then the neuraxial label.
    return formatAnesthesiaMethodFull(kinds)
}

fun normalizeAnesthesiaHoursText(value: String): String {
    val parsed = value.trim().toDoubleOrNull()
    // Valid input is returned as the trimmed text, not reformatted; unparseable or negative input
    // falls back to "2".
    return if (parsed != null && parsed >= 0) value.trim() else "2"
}

fun LocalDate.formatShortDate(): String = format(dateFormatter)

/**
 * Each top-level wrapper would compile to the same JVM signature as its extension, whose receiver
 * becomes the first parameter, so JvmName keeps the two apart.
 */
@JvmName("formatShortDateOf")
fun formatShortDate(date: LocalDate): String = date.formatShortDate()

/**
 * Example: 123456789 cents formats as "¥1,234,567.89".
 */
fun Long.formatMoney(): String = String.format(Locale.CHINA, "¥%,.2f", this / 100.0)

@JvmName("formatMoneyOf")
fun formatMoney(cents: Long): String = cents.formatMoney()

/**
 * The ratio is a fraction: 0.256 formats as "25.6%".
 */
fun Double.formatRatio(): String = String.format(Locale.CHINA, "%.1f%%", this * 100.0)

@JvmName("formatRatioOf")
fun formatRatio(ratio: Double): String = ratio.formatRatio()

fun parseQuantityInput(input: String): Double? {
    val normalized = input.trim()
    // Accepts one to four integer digits with at most one decimal digit: "12.5" passes, while
    // "12.55", ".5", "-1" and "10000" return null.
    if (!Regex("""\d{1,4}(\.\d)?""").matches(normalized)) return null
    return normalized.toDoubleOrNull()?.takeIf { it >= 0.0 }
}

// Extension forms of the list helpers above, as the UI calls them.
@JvmName("ledgerCatalogItemsInDisplayOrderOf")
fun List<CatalogItem>.ledgerCatalogItemsInDisplayOrder(quantities: Map<String, Double>): List<CatalogItem> =
    ledgerCatalogItemsInDisplayOrder(this, quantities)

@JvmName("setCatalogItemPinnedOf")
fun List<CatalogItem>.setCatalogItemPinned(itemId: String, pinned: Boolean): List<CatalogItem> =
    setCatalogItemPinned(this, itemId, pinned)

@JvmName("replaceCatalogItemByIdOf")
fun List<CatalogItem>.replaceCatalogItemById(updated: CatalogItem): List<CatalogItem> =
    replaceCatalogItemById(this, updated)

@JvmName("setCatalogItemEnabledOf")
fun List<CatalogItem>.setCatalogItemEnabled(itemId: String, enabled: Boolean): List<CatalogItem> =
    setCatalogItemEnabled(this, itemId, enabled)

@JvmName("packageCompatibilityIssueOf")
fun PackageTemplate.packageCompatibilityIssue(catalog: List<CatalogItem>): String? =
    packageCompatibilityIssue(this, catalog)
