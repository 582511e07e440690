/*
 * Turns model values into what the Compose screens show and back again. It maps cost categories
 * and alert ratios to theme colors. It builds the admission and catalog price labels. Money text
 * is parsed into whole cents with BigDecimal and formatted back for editing. Dates are converted
 * to and from date-picker epoch millis in the device's time zone. The only shared state is the
 * immutable date-time formatter.
 */
package com.quavotro.anesthesialedger

import androidx.compose.ui.graphics.Color
import com.quavotro.anesthesialedger.model.CaseRecord
import com.quavotro.anesthesialedger.model.CatalogItem
import com.quavotro.anesthesialedger.model.CostCategory
import com.quavotro.anesthesialedger.model.extraBillableHoursAfterTwo
import com.quavotro.anesthesialedger.model.formatMoney
import com.quavotro.anesthesialedger.model.hasTimeAddOn
import com.quavotro.anesthesialedger.ui.theme.amberAlert
import com.quavotro.anesthesialedger.ui.theme.amberAlertSoft
import com.quavotro.anesthesialedger.ui.theme.clinicalRed
import com.quavotro.anesthesialedger.ui.theme.clinicalTeal
import com.quavotro.anesthesialedger.ui.theme.clinicalTealSoft
import com.quavotro.anesthesialedger.ui.theme.consumableBlue
import com.quavotro.anesthesialedger.ui.theme.consumableBlueSoft
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * The pattern prints month and day without zero padding and the time in 24-hour form, so 5 March
 * at 9:07 becomes 3月5日 09:07.
 */
val dateTimeFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("M月d日 HH:mm")

internal fun CostCategory.categoryColor(): Color =
    when (this) {
        CostCategory.Medication -> clinicalTeal
        CostCategory.Consumable -> consumableBlue
        CostCategory.Anesthesia -> amberAlert
    }

internal fun CostCategory.categorySoftColor(): Color =
    when (this) {
        CostCategory.Medication -> clinicalTealSoft
        CostCategory.Consumable -> consumableBlueSoft
        CostCategory.Anesthesia -> amberAlertSoft
    }

/**
 * The thresholds are checked from the highest down, so 0.8 gives red, 0.6 gives amber and 0.5
 * gives teal.
 */
internal fun ratioColor(ratio: Double): Color =
    when {
        ratio >= 0.75 -> clinicalRed
        ratio >= 0.55 -> amberAlert
        else -> clinicalTeal
    }

/**
 * A percent of 100 or more gives red, 20 to 99 gives amber, and anything lower gives teal.
 */
internal fun selfPayColor(percent: Int): Color =
    when {
        percent >= 100 -> clinicalRed
        percent >= 20 -> amberAlert
        else -> clinicalTeal
    }

/**
 * Blank fields are dropped before joining, so no separator is left dangling, and a record with all
 * three blank yields an empty string.
 */
internal fun CaseRecord.admissionInfoText(): String =
    listOfNotNull(
        inpatientNumber.trim().takeIf { it.isNotBlank() }?.let { "住院号 $it" },
        department.trim().takeIf { it.isNotBlank() }?.let { "科室 $it" },
        bedNumber.trim().takeIf { it.isNotBlank() }?.let { "床号 $it" },
    ).joinToString(" · ")

internal fun CatalogItem.selectionPriceLabel(anesthesiaHours: Double): String =
    if (hasTimeAddOn()) {
        // The current surcharge suffix is added only when this returns more than zero, for example
        // "，当前加收 1.5h" for 1.5 hours.
        val extraHours = extraBillableHoursAfterTwo(anesthesiaHours)
        val additionalChargeText = if (extraHours > 0) {
            "，当前加收 ${formatQuantity(extraHours)}h"
        } else {
            ""
        }
        val specificationText = specification.ifBlank { "按时长" }
        "$specificationText · 2小时内 ${formatMoney(twoHourBasePriceCents!!)} / 超时 +${formatMoney(extraHourPriceCents!!)}/h$additionalChargeText"
    } else {
        val specificationText = specification.ifBlank { "无规格" }
        "$specificationText · ${formatMoney(unitPriceCents)}/$unit"
    }

internal fun adjustAnesthesiaHoursText(
    value: String,
    delta: Double,
): String {
    // Unparseable input falls back to the default of 2 hours
    val currentValue = value.toDoubleOrNull()?.coerceAtLeast(0.0) ?: 2.0
    // The result is clamped again after adding delta, so stepping down from 0.5 by 1 gives 0
    // rather than a negative value.
    val nextValue = (currentValue + delta).coerceAtLeast(0.0)
    // Whole results drop the trailing ".0": 2.5 plus 0.5 gives "3", while 2.0 plus 0.5 gives
    // "2.5".
    return if (nextValue % 1.0 == 0.0) {
        nextValue.toInt().toString()
    } else {
        nextValue.toString()
    }
}

/**
 * Fractions are rounded to one decimal with the default locale's separator, so 2.0 prints as "2"
 * and 1.5 as "1.5".
 */
internal fun formatQuantity(value: Double): String =
    if (value % 1.0 == 0.0) {
        value.toInt().toString()
    } else {
        "%.1f".format(value)
    }

/**
 * Yuan text is turned into cents with half-up rounding, so "12.345" gives 1235. Blank text gives
 * null, and so does non-numeric text, because the BigDecimal exception is caught.
 */
internal fun String.parseMoneyCents(): Long? =
    this
        .trim()
        .takeIf { it.isNotBlank() }
        ?.let { value ->
            runCatching {
                BigDecimal(value)
                    .multiply(BigDecimal(100))
                    .setScale(0, RoundingMode.HALF_UP)
                    .toLong()
            }.getOrNull()
        }

/**
 * This is the inverse used for input fields: 1250 becomes "12.5" and 1200 becomes "12".
 * toPlainString keeps "12" from printing as "1.2E+1" after the zeros are stripped.
 */
internal fun Long.formatMoneyInput(): String =
    BigDecimal(this)
        .divide(BigDecimal(100))
        .stripTrailingZeros()
        .toPlainString()

/**
 * This uses the same system zone as toLocalDateFromPicker, so a date converted to millis and back
 * comes out unchanged.
 */
internal fun LocalDate.toPickerMillis(): Long =
    atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()

internal fun Long.toLocalDateFromPicker(): LocalDate =
    Instant.ofEpochMilli(this).atZone(ZoneId.systemDefault()).toLocalDate()

internal fun LocalDateTime.formatDateTime(): String =
    format(dateTimeFormatter)

/**
 * Without this name, the JVM would see this function and the extension above as the same static
 * method taking a LocalDateTime, and the two would clash.
 */
@JvmName("formatDateTimeOf")
internal fun formatDateTime(value: LocalDateTime): String = value.formatDateTime()

internal fun monthStart(date: LocalDate): LocalDate = date.withDayOfMonth(1)

internal fun monthTitle(month: LocalDate): String = "${month.year}年${month.monthValue}月"

// From 1.3x font scale on, the ledger header scrolls with the list instead of staying fixed.
internal fun useStackedLedgerLayout(fontScale: Float): Boolean = fontScale >= 1.3f
