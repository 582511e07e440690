/*
 * Turns a price-list spreadsheet, given as raw CSV or XLSX bytes, into catalog items plus
 * row-level warnings. The CSV path decodes the bytes (strict UTF-8, else GBK) and splits them into
 * rows of cells. The XLSX path unzips the package, finds the first worksheet through the workbook
 * and its relationships, and resolves shared strings into the same rows-of-cells shape. Both paths
 * end in importTable, which checks the header row, maps each data row by header name and hands it
 * to toCatalogItems. The object keeps no mutable state, so calls need no particular order.
 */
package com.quavotro.anesthesialedger.data

import com.quavotro.anesthesialedger.model.CatalogItem
import com.quavotro.anesthesialedger.model.CostCategory
import java.io.ByteArrayInputStream
import java.math.BigDecimal
import java.math.RoundingMode
import java.nio.ByteBuffer
import java.nio.charset.CharacterCodingException
import java.nio.charset.Charset
import java.nio.charset.CodingErrorAction
import java.util.zip.ZipInputStream
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Document
import org.w3c.dom.Element

object PriceCatalogImporter {
    // Worksheets in the XLSX format hold at most 16384 columns (A to XFD)
    private const val MAX_XLSX_COLUMNS = 16_384

    /**
     * The first row must begin with exactly these thirteen names in this order. Extra columns
     * after them are allowed. Data cells are looked up by these names.
     */
    private val expectedHeaders = listOf(
        "分类",
        "名称",
        "规格",
        "单位",
        "合成单价_元",
        "两小时内价格_元",
        "超时每小时加收_元",
        "采用来源",
        "置信度",
        "原麻醉单候选_元",
        "发药单价_元",
        "入库单价_元",
        "备注",
    )

    fun importCsv(bytes: ByteArray, sourceName: String = "导入CSV"): PriceCatalogImportResult {
        return importTable(parseCsv(decodeCsv(bytes)), sourceName)
    }

    fun importXlsx(bytes: ByteArray, sourceName: String = "导入XLSX"): PriceCatalogImportResult {
        return importTable(parseXlsx(bytes), sourceName)
    }

    fun importTable(table: List<List<String>>, sourceName: String): PriceCatalogImportResult {
        require(table.isNotEmpty()) { "价格表为空" }
        // The UTF-8 decoder keeps a byte-order mark as U+FEFF, so it is stripped here before the
        // header comparison.
        val headers = table.first().map { it.trim().removePrefix("\uFEFF") }
        require(headers.take(expectedHeaders.size) == expectedHeaders) {
            "表头不匹配：需要 ${expectedHeaders.joinToString("、")}"
        }

        val errors = mutableListOf<String>()
        val items = mutableListOf<CatalogItem>()
        table.drop(1).forEachIndexed { index, row ->
            val rowNumber = index + 2
            // Rows shorter than the header give empty strings for the missing cells instead of
            // failing.
            val rowMap = expectedHeaders.associateWith { header ->
                row.getOrNull(headers.indexOf(header)).orEmpty().trim()
            }
            val category = rowMap.getValue("分类")
            val name = rowMap.getValue("名称")
            val cents = rowMap.getValue("合成单价_元")
            // A row with both category and name blank is reported as empty. A row with a blank
            // price is reported as unpriced. Any other row that yields no items is reported as
            // unparseable. Warnings never stop the import.
            when {
                category.isBlank() && name.isBlank() -> errors += "第${rowNumber}行：空行"
                cents.isBlank() -> errors += "第${rowNumber}行：${name.ifBlank { "未命名" }}：缺少价格"
                else -> {
                    val imported = toCatalogItems(rowMap, rowNumber, sourceName)
                    if (imported.isEmpty()) {
                        errors += "第${rowNumber}行：${name.ifBlank { "未命名" }}：价格无法解析"
                    } else {
                        items += imported
                    }
                }
            }
        }
        return PriceCatalogImportResult(
            items = items,
            warnings = errors,
            sourceName = sourceName,
        )
    }

    /**
     * Returns one item per row, or several for a slash-packed medication row. It returns an empty
     * list when no price parses, which the caller turns into a warning.
     */
    private fun toCatalogItems(
        row: Map<String, String>,
        rowNumber: Int,
        importSource: String,
    ): List<CatalogItem> {
        val category = row.getValue("分类")
        val name = row.getValue("名称")
        val spec = row.getValue("规格")
        // A blank unit defaults to the per-time unit, and a blank source falls back to the
        // import's source name.
        val unit = row.getValue("单位").ifBlank { "次" }
        val nameParts = name.split("/").map { it.trim() }
        val specParts = spec.split("/").map { it.trim() }
        val priceParts = row.getValue("合成单价_元")
            .split("/")
            .map { it.trim() }
        val firstWindow = toCents(row.getValue("两小时内价格_元"))
        val overtime = toCents(row.getValue("超时每小时加收_元"))
        val source = row.getValue("采用来源").ifBlank { importSource }
        val confidence = row.getValue("置信度")
        val note = row.getValue("备注")

        // Medication rows may pack several spec/price variants separated by slashes
        if (category == "药品" && row.getValue("合成单价_元").contains("/")) {
            // Each price part becomes one item, and parts that fail to parse are dropped. Example:
            // name "A/B", spec "1ml/2ml", price "3/5" gives "A 1ml" at 300 cents and "B 2ml" at
            // 500 cents, with ids import-r-0 and import-r-1. The two-hour pricing fields are not
            // set on split items.
            return priceParts.mapIndexedNotNull { index, priceText ->
                val cents = toCents(priceText) ?: return@mapIndexedNotNull null
                // When there are fewer spec or name parts than prices, the whole spec or name is
                // used instead.
                val priceLabel = specParts.getOrNull(index) ?: spec
                var resolvedName = nameParts.getOrNull(index) ?: name
                if (priceLabel.isNotBlank() && !resolvedName.contains(priceLabel)) {
                    resolvedName += " $priceLabel"
                }
                CatalogItem(
                    id = stableId("import", rowNumber, index),
                    category = toCategory(category),
                    name = resolvedName,
                    specification = priceLabel,
                    unit = unit,
                    unitPriceCents = cents,
                    source = source,
                    confidence = confidence,
                    note = listOf(
                        note,
                        "已按药品规格/价格斜杠拆分",
                    ).filter { it.isNotBlank() }.joinToString("；"),
                )
            }
        }

        // toCents rejects slashes, so a slash-packed price outside the medication category yields
        // no item.
        val cents = toCents(row.getValue("合成单价_元")) ?: return emptyList()
        return listOf(
            CatalogItem(
                id = stableId("import", rowNumber, 0),
                category = toCategory(category),
                name = name,
                specification = spec,
                unit = unit,
                unitPriceCents = cents,
                source = source,
                confidence = confidence,
                note = note,
                twoHourBasePriceCents = firstWindow.takeIf { firstWindow != null && overtime != null },
                extraHourPriceCents = overtime.takeIf { firstWindow != null && overtime != null },
            ),
        )
    }

    /**
     * Any category text other than the two matched values, including blank, is treated as a
     * consumable.
     */
    private fun toCategory(value: String): CostCategory {
        return when (value) {
            "药品" -> CostCategory.Medication
            "麻醉方法" -> CostCategory.Anesthesia
            else -> CostCategory.Consumable
        }
    }

    /**
     * Converts a yuan amount to cents with half-up rounding. For example, "12.345" becomes 1234.5,
     * which rounds to 1235. Text BigDecimal cannot parse, such as a currency sign, gives null.
     */
    private fun toCents(value: String): Long? {
        val trimmed = value.trim()
        if (trimmed.isBlank() || trimmed.contains("/")) return null
        return runCatching {
            BigDecimal(trimmed)
                .multiply(BigDecimal(100))
                .setScale(0, RoundingMode.HALF_UP)
                .toLong()
        }.getOrNull()
    }

    /**
     * The id depends only on row number and split position, for example "import-5-0". Re-importing
     * the same sheet therefore yields the same ids.
     */
    private fun stableId(prefix: String, rowNumber: Int, splitIndex: Int): String {
        return "$prefix-$rowNumber-$splitIndex"
    }

    // Strict UTF-8 first; fall back to GBK for files saved by legacy spreadsheet tools
    private fun decodeCsv(bytes: ByteArray): String {
        // REPORT makes invalid UTF-8 throw instead of being replaced, which is what triggers the
        // GBK fallback below.
        val decoder = Charsets.UTF_8.newDecoder()
            .onMalformedInput(CodingErrorAction.REPORT)
            .onUnmappableCharacter(CodingErrorAction.REPORT)
        return try {
            decoder.decode(ByteBuffer.wrap(bytes)).toString()
        } catch (e: CharacterCodingException) {
            Charset.forName("GBK").decode(ByteBuffer.wrap(bytes)).toString()
        }
    }

    private fun parseCsv(text: String): List<List<String>> {
        val output = mutableListOf<List<String>>()
        var row = mutableListOf<String>()
        val cell = StringBuilder()
        var inQuotes = false
        var index = 0
        while (index < text.length) {
            val char = text[index]
            when {
                // Inside a quoted cell, a doubled quote is one literal quote. The extra index step
                // skips the second quote.
                char == '"' && inQuotes && index + 1 < text.length && text[index + 1] == '"' -> {
                    cell.append('"')
                    index += 1
                }
                // Any other quote, even one in the middle of a cell, toggles quoted mode without
                // being stored.
                char == '"' -> inQuotes = !inQuotes
                char == ',' && !inQuotes -> {
                    row += cell.toString()
                    cell.clear()
                }
                (char == '\n' || char == '\r') && !inQuotes -> {
                    // CRLF is consumed as one row break. A lone CR or LF also ends a row.
                    if (char == '\r' && index + 1 < text.length && text[index + 1] == '\n') {
                        index += 1
                    }
                    row += cell.toString()
                    cell.clear()
                    output += row
                    row = mutableListOf()
                }
                else -> cell.append(char)
            }
            index += 1
        }
        // Flushes the last row when the text has no trailing newline.
        if (cell.isNotEmpty() || row.isNotEmpty()) {
            row += cell.toString()
            output += row
        }
        // Rows whose cells are all blank are removed, including the empty row a trailing line
        // break can leave.
        return output.filter { cells -> cells.any { it.isNotBlank() } }
    }

    private fun parseXlsx(bytes: ByteArray): List<List<String>> {
        val files = unzip(bytes)
        val shared = parseSharedStrings(files["xl/sharedStrings.xml"])
        val sheet = files[firstWorksheetPath(files)] ?: error("找不到第一个工作表")
        val document = parseXml(sheet)
        val rows = mutableListOf<List<String>>()
        val rowNodes = document.getElementsByTagName("row")
        for (rowIndex in 0 until rowNodes.length) {
            val rowElement = rowNodes.item(rowIndex) as? Element ?: continue
            // Cells are keyed by the column from their reference, so gaps are padded. For example,
            // a row with only a C cell becomes ["", "", value].
            val cells = mutableMapOf<Int, String>()
            val cellNodes = rowElement.getElementsByTagName("c")
            for (cellIndex in 0 until cellNodes.length) {
                val cellElement = cellNodes.item(cellIndex) as? Element ?: continue
                val ref = cellElement.getAttribute("r")
                val column = columnIndex(ref)
                cells[column] = cellValue(cellElement, shared)
            }
            // Rows with no cells are skipped entirely.
            if (cells.isNotEmpty()) {
                val maxColumn = cells.keys.maxOrNull() ?: 0
                rows += (0..maxColumn).map { column -> cells[column].orEmpty() }
            }
        }
        return rows
    }

    private fun unzip(bytes: ByteArray): Map<String, ByteArray> {
        val result = mutableMapOf<String, ByteArray>()
        ZipInputStream(ByteArrayInputStream(bytes)).use { zip ->
            var entry = zip.nextEntry
            while (entry != null) {
                // readBytes reads only to the end of the current entry. The whole package is held
                // in memory, keyed by entry path.
                result[entry.name] = zip.readBytes()
                entry = zip.nextEntry
            }
        }
        return result
    }

    /**
     * The list position matches the shared-string index used by "s" cells. A missing file gives an
     * empty list, so those cells read as empty.
     */
    private fun parseSharedStrings(bytes: ByteArray?): List<String> {
        if (bytes == null) return emptyList()
        val document = parseXml(bytes)
        val result = mutableListOf<String>()
        val items = document.getElementsByTagName("si")
        for (index in 0 until items.length) {
            val element = items.item(index) as? Element ?: continue
            val text = StringBuilder()
            // Rich-text entries hold several text runs, which are joined into one string.
            val textNodes = element.getElementsByTagName("t")
            for (nodeIndex in 0 until textNodes.length) {
                val node = textNodes.item(nodeIndex) as? Element ?: continue
                text.append(node.textContent)
            }
            result += text.toString()
        }
        return result
    }

    private fun firstWorksheetPath(entries: Map<String, ByteArray>): String {
        val workbook = entries["xl/workbook.xml"] ?: error("找不到 workbook.xml")
        val workbookDoc = parseXml(workbook)
        // The first sheet element in document order is the sheet that gets imported.
        val sheet = workbookDoc.getElementsByTagName("sheet").item(0) as Element
        // The parser is not namespace-aware, so the attribute is matched by its literal prefixed
        // name.
        val relId = sheet.getAttribute("r:id")
        val rels = entries["xl/_rels/workbook.xml.rels"] ?: error("找不到 workbook 关系文件")
        val relDoc = parseXml(rels)
        val relationships = relDoc.getElementsByTagName("Relationship")
        var target = "worksheets/sheet1.xml"
        for (index in 0 until relationships.length) {
            val rel = relationships.item(index) as? Element ?: continue
            if (rel.getAttribute("Id") == relId) {
                target = rel.getAttribute("Target")
            }
        }
        // Relative targets resolve under xl/: "worksheets/sheet2.xml" becomes
        // "xl/worksheets/sheet2.xml". A leading slash means a package-root path:
        // "/xl/worksheets/sheet1.xml" becomes "xl/worksheets/sheet1.xml".
        return if (target.startsWith("/")) target.removePrefix("/") else "xl/$target"
    }

    private fun cellValue(cell: Element, sharedStrings: List<String>): String {
        val type = cell.getAttribute("t")
        if (type == "inlineStr") {
            val sb = StringBuilder()
            val textNodes = cell.getElementsByTagName("t")
            for (index in 0 until textNodes.length) {
                val node = textNodes.item(index) as? Element ?: continue
                sb.append(node.textContent)
            }
            return sb.toString()
        }
        // Numbers, booleans and formula results come back as the raw stored text, for example
        // "12.5", which toCents can then parse.
        val value = cell.getElementsByTagName("v").item(0)?.textContent.orEmpty()
        return when (type) {
            "s" -> sharedStrings.getOrNull(value.toIntOrNull() ?: -1).orEmpty()
            else -> value
        }
    }

    // Converts the column letters of a cell reference such as "AB12" to a zero-based index
    private fun columnIndex(reference: String): Int {
        // The row digits are ignored. Example: "AB12" gives A = 1, then 1 × 26 + 2 = 28, and minus
        // one gives index 27.
        val letters = reference.takeWhile { it.isLetter() }
        var result = 0
        letters.forEach { char ->
            result = result * 26 + (char.uppercaseChar() - 'A' + 1)
            // Checking after each letter stops an overlong reference before the value can grow
            // further.
            require(result in 0..MAX_XLSX_COLUMNS) { "单元格引用超出范围：$reference" }
        }
        // A reference with no letters gives 0 here and maps to the first column.
        return (result - 1).coerceAtLeast(0)
    }

    private fun parseXml(bytes: ByteArray): Document {
        val factory = DocumentBuilderFactory.newInstance()
        // Tag and attribute lookups elsewhere in this file therefore match names as written,
        // prefixes included.
        factory.isNamespaceAware = false
        // Reject DOCTYPE declarations where the parser supports it
        runCatching {
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true)
        }
        val builder = factory.newDocumentBuilder()
        return builder.parse(ByteArrayInputStream(bytes))
    }
}
