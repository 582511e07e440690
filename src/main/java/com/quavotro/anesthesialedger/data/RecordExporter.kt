/*
 * Renders a case record as one tall bitmap in either a receipt or a table layout, then returns it
 * as a PNG file in the app cache or as PDF bytes. Both public outputs call createExportBitmap,
 * which picks the drawer by template. The receipt path measures first: buildLayout wraps text and
 * sums heights into a ReceiptLayout, and only then is the bitmap allocated and drawn. Measuring
 * and drawing therefore have to agree on paints and spacing. The table path estimates its height
 * and draws in a single pass. Each bitmap gets fresh ReceiptPaints and is recycled before the
 * public call returns.
 */
package com.quavotro.anesthesialedger.data

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import com.quavotro.anesthesialedger.model.CaseLineSelection
import com.quavotro.anesthesialedger.model.CaseRecord
import com.quavotro.anesthesialedger.model.CostCategory
import com.quavotro.anesthesialedger.model.CostSummary
import com.quavotro.anesthesialedger.model.formatAnesthesiaDuration
import com.quavotro.anesthesialedger.model.formatMoney
import com.quavotro.anesthesialedger.model.formatRatio
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Stateless apart from constants and a formatter, so its functions can be called from any caller
 * without setup.
 */
object RecordExporter {
    /**
     * Pixel width of every exported bitmap; all horizontal layout is derived from it and the two
     * paddings.
     */
    private const val IMAGE_WIDTH = 1080
    /**
     * PDF page size in points. Bitmaps are scaled to this width, and page height decides how much
     * bitmap goes on each page.
     */
    private const val PDF_WIDTH = 595
    private const val PDF_HEIGHT = 842
    /**
     * Floor for both the table height and estimateShareImageHeight, so short records still produce
     * a full card.
     */
    private const val MIN_IMAGE_HEIGHT = 1180
    private const val CARD_RADIUS = 20f
    private const val OUTER_PADDING = 42f
    private const val CARD_PADDING = 38f
    /**
     * Horizontal room reserved for the right-aligned amount in receipt rows; name and spec
     * wrapping width is reduced by this plus DETAIL_GAP.
     */
    private const val DETAIL_AMOUNT_WIDTH = 230f
    private const val DETAIL_GAP = 22f

    /**
     * Produces eight digits of year, month and day for the start of export file names.
     */
    private val fileDateFormatter = DateTimeFormatter.ofPattern("yyyyMMdd", Locale.CHINA)

    /**
     * Builds a name like date_title.extension. The extension is passed without a dot.
     */
    fun suggestedFileName(record: CaseRecord, extension: String): String {
        // Each run of path separators, reserved file-name characters or whitespace collapses into
        // one underscore, so "A / B" becomes "A_B". The result is cut to 24 characters. Only an
        // empty title reaches the fallback, because a whitespace-only title has already become
        // "_".
        val safeTitle = record.title
            .replace(Regex("[\\\\/:*?\"<>|\\s]+"), "_")
            .take(24)
            .ifBlank { "麻醉记账单" }
        return "${record.date.format(fileDateFormatter)}_${safeTitle}.$extension"
    }

    /**
     * The PDF is the same bitmap the image export draws, sliced into strips rather than laid out
     * per page.
     */
    fun createPdfBytes(record: CaseRecord, template: ExportTemplate = ExportTemplate.Receipt): ByteArray {
        val bitmap = createExportBitmap(record, template)
        val document = PdfDocument()
        // With a 1080 px bitmap this is 595 / 1080 ≈ 0.551 points per pixel.
        val scale = PDF_WIDTH.toFloat() / bitmap.width
        // Bitmap pixels that fill one page height: 842 / 0.551 ≈ 1528. The floor of 1 keeps the
        // loop moving if the scale were ever huge.
        val sliceHeightPx = (PDF_HEIGHT / scale).roundToInt().coerceAtLeast(1)
        var pageNumber = 1
        var offsetY = 0

        // Slice the tall bitmap into page-sized strips, one per PDF page.
        while (offsetY < bitmap.height) {
            // Example: a 3000 px bitmap gives strips 0–1528 and 1528–3000, so two pages. The last
            // strip is shorter and is scaled to about 811 points, leaving the page bottom white.
            val sliceBottom = (offsetY + sliceHeightPx).coerceAtMost(bitmap.height)
            val pageInfo = PdfDocument.PageInfo.Builder(PDF_WIDTH, PDF_HEIGHT, pageNumber).create()
            val page = document.startPage(pageInfo)
            page.canvas.drawColor(Color.WHITE)
            page.canvas.drawBitmap(
                bitmap,
                Rect(0, offsetY, bitmap.width, sliceBottom),
                RectF(0f, 0f, PDF_WIDTH.toFloat(), (sliceBottom - offsetY) * scale),
                null,
            )
            document.finishPage(page)
            pageNumber += 1
            offsetY = sliceBottom
        }

        val output = ByteArrayOutputStream()
        // Pages must all be finished before writeTo. The bitmap is recycled only after the
        // document no longer needs it.
        document.writeTo(output)
        document.close()
        bitmap.recycle()
        return output.toByteArray()
    }

    /**
     * Writes to cacheDir/exports and returns the file. The name comes from suggestedFileName, so a
     * second export of the same record on the same date overwrites the earlier PNG.
     */
    fun createShareImage(context: Context, record: CaseRecord, template: ExportTemplate = ExportTemplate.Receipt): File {
        val bitmap = createExportBitmap(record, template)
        val directory = File(context.cacheDir, "exports").apply { mkdirs() }
        val file = File(directory, suggestedFileName(record, "png"))
        // The quality argument does not change PNG output, which is lossless. use closes the
        // stream even if compress throws.
        file.outputStream().use { out ->
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
        }
        bitmap.recycle()
        return file
    }

    /**
     * The only place templates are mapped to drawers; the exhaustive when makes a new
     * ExportTemplate value fail to compile until it is handled here.
     */
    private fun createExportBitmap(record: CaseRecord, template: ExportTemplate): Bitmap {
        return when (template) {
            ExportTemplate.Receipt -> createReceiptBitmap(record)
            ExportTemplate.Table -> createTableBitmap(record)
        }
    }

    /**
     * Height must be known before allocation, so the layout pass runs first and the same paints
     * are then used to draw.
     */
    private fun createReceiptBitmap(record: CaseRecord): Bitmap {
        val paints = ReceiptPaints()
        val layout = buildLayout(record, paints)
        // The bitmap is ARGB_8888 at 1080 px wide, so memory grows linearly with the number of
        // lines.
        val bitmap = Bitmap.createBitmap(IMAGE_WIDTH, layout.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        drawReceipt(canvas, record, layout, paints)
        return bitmap
    }

    /**
     * Draws items grouped by category, with a header band per non-empty category.
     */
    private fun createTableBitmap(record: CaseRecord): Bitmap {
        val paints = ReceiptPaints()
        val grouped = record.lines.groupBy { it.item.category }
        // Wraps names with the same paint and 580 px width used when drawing, so the estimated row
        // heights match the drawn ones.
        val itemLayouts = record.lines.map { line ->
            line to wrapText(
                text = line.item.name,
                paint = paints.itemTitle,
                maxWidth = 580f,
            )
        }
        // Fixed allowance plus 58 per present category plus each row's height. A row is 42 + 38
        // per name line, at least 74, so a one-line name takes 80. The result is floored at
        // MIN_IMAGE_HEIGHT.
        val estimatedHeight = (
            620 +
                grouped.size * 58 +
                itemLayouts.sumOf { (_, names) -> (42 + names.size * 38).coerceAtLeast(74).toDouble() }.toFloat() +
                180
            ).roundToInt()
            .coerceAtLeast(MIN_IMAGE_HEIGHT)

        val bitmap = Bitmap.createBitmap(IMAGE_WIDTH, estimatedHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.rgb(247, 250, 250))

        // The card is inset OUTER_PADDING from every bitmap edge. The shadow, fill and border are
        // drawn over the same rectangle in that order, so the border stays on top.
        val cardRect = RectF(OUTER_PADDING, OUTER_PADDING, IMAGE_WIDTH - OUTER_PADDING, estimatedHeight - OUTER_PADDING)
        canvas.drawRoundRect(cardRect, CARD_RADIUS, CARD_RADIUS, paints.cardShadow)
        canvas.drawRoundRect(cardRect, CARD_RADIUS, CARD_RADIUS, paints.card)
        canvas.drawRoundRect(cardRect, CARD_RADIUS, CARD_RADIUS, paints.cardBorder)

        var cursorY = cardRect.top + CARD_PADDING
        val left = cardRect.left + CARD_PADDING
        val right = cardRect.right - CARD_PADDING

        canvas.drawText("麻醉记账单", left, cursorY + 46f, paints.title)
        canvas.drawText("表格版", right, cursorY + 44f, paints.ratio)
        cursorY += 62f

        // Computed before drawing so the second meta line and its 40 px advance are only used when
        // some admission field is filled.
        val admissionInfo = admissionInfoText(record).takeIf { it.isNotBlank() }
        canvas.drawText("${record.date} · ${record.anesthesiaMethod} · ${formatAnesthesiaDuration(record.anesthesiaHours)}", left, cursorY + 28f, paints.meta)
        cursorY += 40f
        if (admissionInfo != null) {
            canvas.drawText(admissionInfo, left, cursorY + 28f, paints.meta)
            cursorY += 40f
        }
        canvas.drawText(record.title, left, cursorY + 42f, paints.sectionTitle)
        cursorY += 64f
        // drawSummaryTiles returns the y just below the tiles, which becomes the new cursor.
        cursorY = drawSummaryTiles(canvas, record.summary, left, right, cursorY, paints)

        canvas.drawLine(left, cursorY, right, cursorY, paints.divider)
        cursorY += 44f

        canvas.drawText("分类明细", left, cursorY, paints.sectionTitle)
        canvas.drawText(formatMoney(record.summary.totalCents), right, cursorY, paints.totalRight)
        cursorY += 30f

        // Sections follow the declaration order of CostCategory, not the order of record.lines.
        // Categories with no lines are skipped.
        CostCategory.entries.forEach { category ->
            val lines = grouped[category].orEmpty()
            if (lines.isEmpty()) return@forEach

            cursorY += 26f
            // The header band is 48 px tall, centred on the cursor. The label baseline sits 10 px
            // below the centre.
            val headerRect = RectF(left, cursorY - 24f, right, cursorY + 24f)
            canvas.drawRoundRect(headerRect, 12f, 12f, tableHeaderPaint(category, paints))
            canvas.drawText("${category.label} ${lines.size} 项", left + 16f, cursorY + 10f, paints.tileAmount)
            cursorY += 42f

            lines.forEach { line ->
                val itemLines = wrapText(
                    text = line.item.name,
                    paint = paints.itemTitle,
                    maxWidth = 580f,
                )
                // Name, quantity and amount share the first baseline, rowTop + 32. Extra name
                // lines move down 38 px each.
                val rowTop = cursorY
                val metaY = rowTop + 32f
                var titleBaseline = metaY
                itemLines.forEach { itemLine ->
                    canvas.drawText(itemLine, left, titleBaseline, paints.itemTitle)
                    titleBaseline += 38f
                }
                // Right-aligned 210 px left of the amount column, so quantity and amount form two
                // right-edged columns.
                canvas.drawText(
                    "${formatQuantity(line.quantity)}${line.item.unit}",
                    right - 210f,
                    rowTop + 32f,
                    paints.metaRight,
                )
                canvas.drawText(formatMoney(line.amountCents), right, rowTop + 32f, paints.itemAmount)
                // Placed 2 px under the last name line, because titleBaseline has already advanced
                // past it.
                canvas.drawText(
                    line.item.specification.ifBlank { "无规格" },
                    left,
                    titleBaseline + 2f,
                    paints.itemMeta,
                )
                // Must use the same formula as the height estimate above, or rows would overrun
                // the allocated bitmap.
                cursorY += (42f + itemLines.size * 38f).coerceAtLeast(74f)
                canvas.drawLine(left, cursorY, right, cursorY, paints.subtleDivider)
            }
        }

        // The notice box begins 44 px below the last row and is 62 px tall.
        val noticeRect = RectF(left, cursorY + 44f, right, cursorY + 106f)
        canvas.drawRoundRect(noticeRect, 14f, 14f, paints.noticeBackground)
        canvas.drawText("不含患者姓名；住院号、科室、床号按本次填写导出。", left + 18f, noticeRect.top + 40f, paints.notice)
        return bitmap
    }

    /**
     * Produces everything drawReceipt needs besides the record: wrapped admission lines, wrapped
     * detail rows and the total height.
     */
    private fun buildLayout(record: CaseRecord, paints: ReceiptPaints): ReceiptLayout {
        val admissionInfo = admissionInfoText(record).takeIf { it.isNotBlank() }
        // Null when no admission field is filled, which becomes an empty list, so no lines are
        // drawn or counted.
        val admissionLines = admissionInfo?.let {
            wrapText(
                text = it,
                paint = paints.meta,
                maxWidth = 910f,
            )
        }.orEmpty()

        // 1080 − 84 − 76 = 920 px of text width inside the card. Detail text then gets 920 − 230 −
        // 22 = 668 px.
        val maxTextWidth = IMAGE_WIDTH - OUTER_PADDING * 2 - CARD_PADDING * 2
        // Names are prefixed with their 1-based position, so the first line reads "1. …" and the
        // prefix counts toward wrapping.
        val detailLines = record.lines.mapIndexed { index, line ->
            val nameLines = wrapText(
                text = "${index + 1}. ${line.item.name}",
                paint = paints.itemTitle,
                maxWidth = maxTextWidth - DETAIL_AMOUNT_WIDTH - DETAIL_GAP,
            )
            val specLines = wrapText(
                text = specificationText(line),
                paint = paints.itemMeta,
                maxWidth = maxTextWidth - DETAIL_AMOUNT_WIDTH - DETAIL_GAP,
            )
            // 44 px per name line, 34 per spec line and 28 spacing. One line of each gives 106.
            val height = (nameLines.size * 44f + specLines.size * 34f + 28f).coerceAtLeast(104f)
            ReceiptLineLayout(
                line = line,
                nameLines = nameLines,
                specLines = specLines,
                height = height,
            )
        }

        // Fixed allowances around the variable parts. The 128 equals the tile height
        // drawSummaryTiles advances. Admission lines add 34 each and detail rows add their own
        // heights.
        val baseHeight = 140 +
            admissionLines.size * 34 +
            30 +
            128 +
            26 +
            64 +
            detailLines.sumOf { it.height.toDouble() }.toFloat() +
            26 +
            94 +
            82 +
            38 +
            84

        // The larger of the measured height and estimateShareImageHeight, so the receipt is never
        // shorter than that estimate or MIN_IMAGE_HEIGHT.
        return ReceiptLayout(
            height = baseHeight.roundToInt().coerceAtLeast(estimateShareImageHeight(record)),
            admissionLines = admissionLines,
            detailLines = detailLines,
        )
    }

    /**
     * Consumes a ReceiptLayout from buildLayout. The cursor steps here have to mirror the height
     * sum there, or the notice may fall off the card.
     */
    private fun drawReceipt(
        canvas: Canvas,
        record: CaseRecord,
        layout: ReceiptLayout,
        paints: ReceiptPaints,
    ) {
        canvas.drawColor(Color.rgb(247, 250, 250))

        // The card's bottom comes from layout.height, so the extra height from the estimate floor
        // appears as empty card space below the notice.
        val cardRect = RectF(
            OUTER_PADDING,
            OUTER_PADDING,
            IMAGE_WIDTH - OUTER_PADDING,
            layout.height - OUTER_PADDING,
        )
        canvas.drawRoundRect(cardRect, CARD_RADIUS, CARD_RADIUS, paints.cardShadow)
        canvas.drawRoundRect(cardRect, CARD_RADIUS, CARD_RADIUS, paints.card)
        canvas.drawRoundRect(cardRect, CARD_RADIUS, CARD_RADIUS, paints.cardBorder)

        var cursorY = cardRect.top + CARD_PADDING
        val left = cardRect.left + CARD_PADDING
        val right = cardRect.right - CARD_PADDING

        canvas.drawText("麻醉记账单", left, cursorY + 46f, paints.title)
        // Right-aligned against the card's inner edge, level with the heading.
        canvas.drawText(formatRatio(record.summary.medicationRatio), right, cursorY + 44f, paints.ratio)
        cursorY += 62f

        canvas.drawText("${record.date} · ${record.anesthesiaMethod} · ${formatAnesthesiaDuration(record.anesthesiaHours)}", left, cursorY + 28f, paints.meta)
        cursorY += 40f

        // Each wrapped admission line advances 34 px, matching the 34 per line counted in
        // buildLayout.
        layout.admissionLines.forEach { line ->
            canvas.drawText(line, left, cursorY + 26f, paints.meta)
            cursorY += 34f
        }
        cursorY += 22f

        canvas.drawText(record.title, left, cursorY + 42f, paints.sectionTitle)
        cursorY += 62f

        cursorY = drawSummaryTiles(canvas, record.summary, left, right, cursorY, paints)

        canvas.drawLine(left, cursorY, right, cursorY, paints.divider)
        cursorY += 42f

        canvas.drawText("费用明细", left, cursorY, paints.sectionTitle)
        canvas.drawText("${record.lines.size} 项", right, cursorY, paints.metaRight)
        cursorY += 22f

        // Rows are stacked using the heights precomputed in the layout; drawing never re-measures.
        layout.detailLines.forEach { detail ->
            drawDetailLine(canvas, detail, left, right, cursorY, paints)
            cursorY += detail.height
        }

        // The divider sits 8 px below the last row. The total's baseline follows 58 px below the
        // cursor.
        canvas.drawLine(left, cursorY + 8f, right, cursorY + 8f, paints.divider)
        cursorY += 58f
        canvas.drawText("合计", left, cursorY, paints.sectionTitle)
        canvas.drawText(formatMoney(record.summary.totalCents), right, cursorY, paints.totalRight)
        cursorY += 44f
        canvas.drawText(
            "药品 ${formatMoney(record.summary.medicationCents)}   耗材 ${formatMoney(record.summary.consumableCents)}   麻醉 ${formatMoney(record.summary.anesthesiaCents)}",
            left,
            cursorY,
            paints.meta,
        )
        cursorY += 36f

        val noticeRect = RectF(left, cursorY, right, cursorY + 62f)
        canvas.drawRoundRect(noticeRect, 14f, 14f, paints.noticeBackground)
        canvas.drawText("不含患者姓名；住院号、科室、床号按本次填写导出。", left + 18f, noticeRect.top + 40f, paints.notice)
    }

    /**
     * Three equal tiles in fixed category order. The return value is the y to continue from.
     */
    private fun drawSummaryTiles(
        canvas: Canvas,
        summary: CostSummary,
        left: Float,
        right: Float,
        top: Float,
        paints: ReceiptPaints,
    ): Float {
        val gap = 12f
        // With 920 px of width and two 12 px gaps, each tile is (920 − 24) / 3 ≈ 298.7 px.
        val tileWidth = (right - left - gap * 2) / 3f
        val tiles = listOf(
            Triple("药品", formatMoney(summary.medicationCents), paints.tealTile),
            Triple("耗材", formatMoney(summary.consumableCents), paints.blueTile),
            Triple("麻醉", formatMoney(summary.anesthesiaCents), paints.amberTile),
        )

        tiles.forEachIndexed { index, (label, amount, paint) ->
            val tileRect = RectF(
                left + index * (tileWidth + gap),
                top,
                left + index * (tileWidth + gap) + tileWidth,
                top + 94f,
            )
            canvas.drawRoundRect(tileRect, 14f, 14f, paint)
            canvas.drawText(label, tileRect.left + 18f, tileRect.top + 34f, paints.tileLabel)
            canvas.drawText(amount, tileRect.left + 18f, tileRect.top + 72f, paints.tileAmount)
        }

        // Tiles are 94 px tall, so returning top + 128 leaves 34 px before the next element.
        return top + 128f
    }

    /**
     * Draws one receipt row inside the band from top to top + detail.height. It does not move the
     * caller's cursor.
     */
    private fun drawDetailLine(
        canvas: Canvas,
        detail: ReceiptLineLayout,
        left: Float,
        right: Float,
        top: Float,
        paints: ReceiptPaints,
    ) {
        val nameStartY = top + 34f
        var titleBaseline = nameStartY
        detail.nameLines.forEach { line ->
            canvas.drawText(line, left, titleBaseline, paints.itemTitle)
            titleBaseline += 44f
        }
        // The amount is aligned with the first name baseline, not with the last.
        canvas.drawText(formatMoney(detail.line.amountCents), right, nameStartY, paints.itemAmount)
        // Spec lines start where the next name line would have gone, directly under the name
        // block.
        var specBaseline = titleBaseline
        detail.specLines.forEach { line ->
            canvas.drawText(line, left, specBaseline, paints.itemMeta)
            specBaseline += 34f
        }
        // The row divider sits 10 px above the row's bottom edge.
        canvas.drawLine(left, top + detail.height - 10f, right, top + detail.height - 10f, paints.subtleDivider)
    }

    /**
     * Greedy character-by-character wrap measured with the given paint. It returns an empty list
     * for blank text and a single unchanged line when everything fits.
     */
    private fun wrapText(text: String, paint: Paint, maxWidth: Float): List<String> {
        if (text.isBlank()) return emptyList()
        if (paint.measureText(text) <= maxWidth) return listOf(text)

        val lines = mutableListOf<String>()
        var current = ""
        text.forEach { char ->
            val next = current + char
            // Starting a line with a character is always accepted, so a single character wider
            // than maxWidth still gets its own line rather than looping.
            if (paint.measureText(next) <= maxWidth || current.isBlank()) {
                current = next
            } else {
                lines += current
                current = char.toString()
            }
        }
        // A final segment of only whitespace is dropped, so trailing spaces never add an empty
        // line.
        if (current.isNotBlank()) {
            lines += current
        }
        return lines
    }

    /**
     * Splits by character count, without measuring. Empty text still yields one empty line, so
     * callers always count at least one line.
     */
    private fun wrapByLength(text: String, maxChars: Int): List<String> {
        return text.chunked(maxChars.coerceAtLeast(1)).ifEmpty { listOf("") }
    }

    /**
     * Each field is trimmed, and only non-blank fields are kept, each with its label, joined with
     * " · ". If all fields are blank the result is an empty string, which callers treat as no
     * admission info.
     */
    private fun admissionInfoText(record: CaseRecord): String {
        return listOfNotNull(
            record.inpatientNumber.trim().takeIf { it.isNotBlank() }?.let { "住院号 $it" },
            record.department.trim().takeIf { it.isNotBlank() }?.let { "科室 $it" },
            record.bedNumber.trim().takeIf { it.isNotBlank() }?.let { "床号 $it" },
        ).joinToString(" · ")
    }

    /**
     * The specification, or a fixed placeholder when it is blank, followed by quantity and unit.
     * It is never blank, so a receipt row always has at least one spec line.
     */
    private fun specificationText(line: CaseLineSelection): String {
        return listOf(
            line.item.specification.ifBlank { "无规格" },
            "${formatQuantity(line.quantity)}${line.item.unit}",
        ).joinToString(" · ")
    }

    private fun formatQuantity(value: Double): String {
        // Whole numbers print without decimals, so 3.0 gives "3". Others get one decimal, so 1.5
        // gives "1.5" and 0.75 rounds to "0.8".
        return if (value % 1.0 == 0.0) value.toInt().toString() else String.format(Locale.CHINA, "%.1f", value)
    }

    /**
     * Reuses the summary tile colours so table headers match the tiles for the same category.
     */
    private fun tableHeaderPaint(category: CostCategory, paints: ReceiptPaints): Paint {
        return when (category) {
            CostCategory.Medication -> paints.tealTile
            CostCategory.Consumable -> paints.blueTile
            CostCategory.Anesthesia -> paints.amberTile
        }
    }

    /**
     * Output of buildLayout. height is the bitmap height, and detailLines are in record.lines
     * order.
     */
    private data class ReceiptLayout(
        val height: Int,
        val admissionLines: List<String>,
        val detailLines: List<ReceiptLineLayout>,
    )

    /**
     * One measured receipt row. height is the vertical space drawReceipt advances after drawing
     * it.
     */
    private data class ReceiptLineLayout(
        val line: CaseLineSelection,
        val nameLines: List<String>,
        val specLines: List<String>,
        val height: Float,
    )

    /**
     * Created per export, so Paint objects are never shared between concurrent renders.
     */
    private class ReceiptPaints {
        val card = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            style = Paint.Style.FILL
        }
        val cardShadow = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.argb(18, 0, 0, 0)
            style = Paint.Style.FILL
        }
        val cardBorder = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.rgb(214, 222, 222)
            style = Paint.Style.STROKE
            strokeWidth = 2f
        }
        val title = basePaint(52f, Color.rgb(30, 41, 41), Typeface.DEFAULT_BOLD)
        val sectionTitle = basePaint(34f, Color.rgb(30, 41, 41), Typeface.DEFAULT_BOLD)
        val meta = basePaint(28f, Color.rgb(88, 102, 102))
        /**
         * Right-aligned paints treat the x passed to drawText as the text's right edge, which is
         * why these are drawn at right.
         */
        val metaRight = basePaint(28f, Color.rgb(88, 102, 102)).apply { textAlign = Paint.Align.RIGHT }
        val ratio = basePaint(38f, Color.rgb(0, 128, 116), Typeface.DEFAULT_BOLD).apply { textAlign = Paint.Align.RIGHT }
        val totalRight = basePaint(38f, Color.rgb(0, 128, 116), Typeface.DEFAULT_BOLD).apply { textAlign = Paint.Align.RIGHT }
        val itemTitle = basePaint(32f, Color.rgb(30, 41, 41), Typeface.DEFAULT_BOLD)
        val itemMeta = basePaint(27f, Color.rgb(88, 102, 102))
        val itemAmount = basePaint(32f, Color.rgb(0, 128, 116), Typeface.DEFAULT_BOLD).apply { textAlign = Paint.Align.RIGHT }
        val tileLabel = basePaint(24f, Color.rgb(88, 102, 102))
        val tileAmount = basePaint(30f, Color.rgb(30, 41, 41), Typeface.DEFAULT_BOLD)
        val notice = basePaint(26f, Color.rgb(30, 41, 41))
        val divider = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.rgb(214, 222, 222)
            strokeWidth = 2f
        }
        val subtleDivider = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.rgb(231, 236, 236)
            strokeWidth = 1.5f
        }
        val noticeBackground = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.rgb(255, 247, 220)
            style = Paint.Style.FILL
        }
        val tealTile = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.rgb(225, 244, 241)
            style = Paint.Style.FILL
        }
        val blueTile = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.rgb(225, 239, 255)
            style = Paint.Style.FILL
        }
        val amberTile = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.rgb(255, 244, 219)
            style = Paint.Style.FILL
        }

        /**
         * Text paint helper. A null typeface falls back to Typeface.DEFAULT.
         */
        private fun basePaint(
            size: Float,
            paintColor: Int,
            typefaceValue: Typeface? = null,
        ): Paint {
            return Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = paintColor
                textSize = size
                typeface = typefaceValue ?: Typeface.DEFAULT
            }
        }
    }

    /**
     * Public, character-count estimate of the receipt height that needs no Paint. buildLayout uses
     * it as a floor.
     */
    fun estimateShareImageHeight(record: CaseRecord): Int {
        // Admission text is treated as 28 characters per line at 34 px each. It is 0 when no
        // admission field is filled.
        val admission = if (admissionInfoText(record).isBlank()) 0 else wrapByLength(admissionInfoText(record), 28).size * 34
        // Each line counts 46 per 17-character name chunk and 34 per 24-character spec chunk, plus
        // 34, with a floor of 104. A short name and spec give 46 + 34 + 34 = 114.
        val details = record.lines.sumOf { line ->
            (46 * wrapByLength(line.item.name, 17).size.coerceAtLeast(1) +
                34 * wrapByLength(specificationText(line), 24).size.coerceAtLeast(1) + 34).coerceAtLeast(104)
        }
        // An empty record gives 560 + 0 + 0 + 190 = 750, which is raised to 1180.
        return (560 + admission + details + 190).coerceAtLeast(MIN_IMAGE_HEIGHT)
    }
}
