/*
 * Builds demo ledger content from the built-in price catalog: a default set of line selections and
 * three recent case records. Each line is found by exact catalog name, and a name missing from the
 * given catalog drops that line without failing. Each record's summary is computed from its own
 * lines, and its date is relative to the day of the call.
 */
package com.quavotro.anesthesialedger.data

import com.quavotro.anesthesialedger.model.CaseLineSelection
import com.quavotro.anesthesialedger.model.CaseRecord
import com.quavotro.anesthesialedger.model.CatalogItem
import com.quavotro.anesthesialedger.model.LedgerCalculator
import java.time.LocalDate

object SampleLedgerData {
    val catalog: List<CatalogItem> = BuiltInPriceCatalog.items

    /**
     * The result can have fewer than four lines, or be empty, if the passed catalog lacks those
     * names. The first line has quantity 2.0.
     */
    fun defaultSelections(catalog: List<CatalogItem> = this.catalog): List<CaseLineSelection> {
        return listOfNotNull(
            catalog.byName("丙泊酚乳状注射液")?.let { CaseLineSelection(it, 2.0) },
            catalog.byName("瑞芬太尼 1mg")?.let { CaseLineSelection(it, 1.0) },
            catalog.byName("一次性使用呼吸过滤器包")?.let { CaseLineSelection(it, 1.0) },
            catalog.byName("气管插管全身麻醉")?.let { CaseLineSelection(it, 1.0) }
        )
    }

    /**
     * Each call makes new records. Two cases are dated today and one is dated yesterday. Their
     * line lists depend on the catalog argument, just as in `defaultSelections`.
     */
    fun recentCases(catalog: List<CatalogItem> = this.catalog): List<CaseRecord> {
        return listOf(
            record(
                caseId = "case-001",
                daysAgo = 0,
                title = "腹腔镜胆囊切除术",
                anesthesiaMethod = "全身麻醉",
                note = "匿名样例",
                lines = listOfNotNull(
                    catalog.byName("丙泊酚乳状注射液")?.let { CaseLineSelection(it, 2.0) },
                    catalog.byName("瑞芬太尼 1mg")?.let { CaseLineSelection(it, 1.0) },
                    catalog.byName("罗库溴铵注射液")?.let { CaseLineSelection(it, 1.0) },
                    catalog.byName("一次性使用呼吸过滤器包")?.let { CaseLineSelection(it, 1.0) },
                    catalog.byName("气管插管全身麻醉")?.let { CaseLineSelection(it, 1.0) }
                )
            ),
            record(
                caseId = "case-002",
                daysAgo = 0,
                title = "膝关节镜清理术",
                anesthesiaMethod = "神经阻滞 + 静脉镇静",
                note = "药占比偏高",
                lines = listOfNotNull(
                    catalog.byName("盐酸右美托咪定注射液")?.let { CaseLineSelection(it, 1.0) },
                    catalog.byName("丙泊酚乳状注射液")?.let { CaseLineSelection(it, 1.0) },
                    catalog.byName("一次性使用神经阻滞针")?.let { CaseLineSelection(it, 1.0) },
                    catalog.byName("神经阻滞麻醉")?.let { CaseLineSelection(it, 1.0) },
                    catalog.byName("麻醉深度电生理监测")?.let { CaseLineSelection(it, 1.0) }
                )
            ),
            record(
                caseId = "case-003",
                daysAgo = 1,
                title = "剖宫产术",
                anesthesiaMethod = "椎管内麻醉",
                note = "已导出",
                lines = listOfNotNull(
                    catalog.byName("一次性使用呼吸过滤器包")?.let { CaseLineSelection(it, 1.0) },
                    catalog.byName("一次性压力传感器")?.let { CaseLineSelection(it, 1.0) },
                    catalog.byName("腰硬联合麻醉")?.let { CaseLineSelection(it, 1.0) }
                )
            )
        )
    }

    private fun record(
        caseId: String,
        daysAgo: Long,
        title: String,
        anesthesiaMethod: String,
        note: String,
        lines: List<CaseLineSelection>
    ): CaseRecord {
        // Because the summary comes from `LedgerCalculator.summarize(lines)` on the same list, the
        // totals always match the lines stored in the record.
        return CaseRecord(
            id = caseId,
            date = LocalDate.now().minusDays(daysAgo),
            title = title,
            anesthesiaMethod = anesthesiaMethod,
            summary = LedgerCalculator.summarize(lines),
            note = note,
            lines = lines
        )
    }

    private fun List<CatalogItem>.byName(name: String): CatalogItem? {
        // Linear scan with exact string match; the first item wins when names repeat.
        return firstOrNull { item -> item.name == name }
    }
}
