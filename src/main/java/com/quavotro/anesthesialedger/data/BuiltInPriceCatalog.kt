/*
 * Holds a fixed price catalog built into the app: medications, consumables and anesthesia service
 * charges, each a CatalogItem with an integer price in cents. The object has no logic. Callers
 * read the items list and the constants directly, and nothing here keeps the constants in step
 * with the list. Base anesthesia services and their surcharges (ids ending in -child, -senior,
 * -critical or -combined) are separate entries rather than modifiers on one entry, so the code
 * that uses the list decides which ones apply. In the shown values the -child and -senior
 * surcharges are about a fifth of their base, for example 34000 against 170000 cents.
 */
package com.quavotro.anesthesialedger.data

import com.quavotro.anesthesialedger.model.CatalogItem
import com.quavotro.anesthesialedger.model.CostCategory

/**
 * An internal object is a single shared instance visible only inside its module, and its
 * properties are built once, when the object is first accessed. The only anesthesia entries that
 * set twoHourBasePriceCents and extraHourPriceCents are the intubation, bronchial, nerve and
 * neuraxial ids and their -child and -senior variants. In each of these the two-hour base equals
 * unitPriceCents, and the extra-hour price is close to 30 percent of it: 51000 is 30 percent of
 * 170000. The -critical, -combined and nonintubation entries leave both fields out, so they take
 * whatever defaults CatalogItem declares.
 */
internal object BuiltInPriceCatalog {
    /**
     * Because this is a const val, the string is inlined at each use site when the code is
     * compiled, so callers only see a change after a rebuild. It labels this catalog snapshot and
     * is not computed from items, so it has to be edited by hand whenever the list changes.
     */
    const val CATALOG_VERSION = "qingdao-eighth-main-20260915"
    /**
     * Display label for where the prices came from. Every entry in items repeats this same text as
     * a literal in its own source field, except qd8-supply-010, which has a different source
     * string. Editing this constant therefore changes no entry's source, and the two must be
     * updated together.
     */
    const val SOURCE_NAME = "青岛八医本部确认目录（2026-09-15）"
    /**
     * Row count of the source listing, set by hand: nothing in this object counts rows. It differs
     * from IMPORTED_ITEM_COUNT (58 against 71), and neither value is computed from the other, so
     * each has to be kept right on its own.
     */
    const val SOURCE_ROW_COUNT = 58
    /**
     * Matches the current length of items: 40 qd8-drug entries, 10 qd8-supply, 2 qd8-monitor, 1
     * qd8-pain and 18 qd8-anes give 40 + 10 + 2 + 1 + 18 = 71. The value is not read from
     * items.size, so adding or removing an entry leaves it stale unless it is changed in the same
     * edit.
     */
    const val IMPORTED_ITEM_COUNT = 71

    /**
     * Meant to list source rows that were not turned into items, and empty here. The explicit
     * String type argument is required because an empty listOf() call gives the compiler no
     * element to infer the type from. The result is a read-only List, so callers cannot add to it
     * through this reference.
     */
    val skippedRows = listOf<String>(
    )

    /**
     * The catalog in order: medications, consumables, the qd8-monitor and qd8-pain entries (both
     * under CostCategory.Consumable), then anesthesia services. Only the monitor, pain and
     * anesthesia entries have a non-empty phase. Ids are unique, but names are not: qd8-drug-016
     * and qd8-drug-017 share a name and differ only in specification and price. Prices are Long
     * cents, so 349L is 3.49 currency units. Every entry has locked = false. defaultQuantity is a
     * Double, for example 10.0 on the entry whose unit is mL.
     */
    val items = listOf(
        CatalogItem(
            id = "qd8-drug-001",
            category = CostCategory.Medication,
            name = "复方氯化钠注射液",
            specification = "500mL",
            unit = "袋",
            unitPriceCents = 349L,
            defaultQuantity = 1.0,
            phase = "",
            locked = false,
            source = "青岛八医本部确认目录（2026-09-15）"
        ),
        CatalogItem(
            id = "qd8-drug-002",
            category = CostCategory.Medication,
            name = "羟乙基淀粉130/0.4氯化钠注射液",
            specification = "",
            unit = "袋",
            unitPriceCents = 605L,
            defaultQuantity = 1.0,
            phase = "",
            locked = false,
            source = "青岛八医本部确认目录（2026-09-15）"
        ),
        CatalogItem(
            id = "qd8-drug-003",
            category = CostCategory.Medication,
            name = "盐酸利多卡因注射液",
            specification = "5mL:0.1g",
            unit = "支",
            unitPriceCents = 222L,
            defaultQuantity = 1.0,
            phase = "",
            locked = false,
            source = "青岛八医本部确认目录（2026-09-15）"
        ),
        CatalogItem(
            id = "qd8-drug-004",
            category = CostCategory.Medication,
            name = "依久邦（罗哌卡因）",
            specification = "10mL:100mg",
            unit = "支",
            unitPriceCents = 370L,
            defaultQuantity = 1.0,
            phase = "",
            locked = false,
            source = "青岛八医本部确认目录（2026-09-15）"
        ),
        CatalogItem(
            id = "qd8-drug-005",
            category = CostCategory.Medication,
            name = "0.9%氯化钠注射液",
            specification = "10mL:0.09g",
            unit = "支",
            unitPriceCents = 100L,
            defaultQuantity = 1.0,
            phase = "",
            locked = false,
            source = "青岛八医本部确认目录（2026-09-15）"
        ),
        CatalogItem(
            id = "qd8-drug-006",
            category = CostCategory.Medication,
            name = "硫酸阿托品注射液",
            specification = "1mL:0.5mg",
            unit = "支",
            unitPriceCents = 33L,
            defaultQuantity = 1.0,
            phase = "",
            locked = false,
            source = "青岛八医本部确认目录（2026-09-15）"
        ),
        CatalogItem(
            id = "qd8-drug-007",
            category = CostCategory.Medication,
            name = "盐酸多巴胺注射液",
            specification = "5mL:200mg/支",
            unit = "支",
            unitPriceCents = 413L,
            defaultQuantity = 1.0,
            phase = "",
            locked = false,
            source = "青岛八医本部确认目录（2026-09-15）"
        ),
        CatalogItem(
            id = "qd8-drug-008",
            category = CostCategory.Medication,
            name = "肝素钠注射液",
            specification = "2mL:12500U",
            unit = "支",
            unitPriceCents = 450L,
            defaultQuantity = 1.0,
            phase = "",
            locked = false,
            source = "青岛八医本部确认目录（2026-09-15）"
        ),
        CatalogItem(
            id = "qd8-drug-009",
            category = CostCategory.Medication,
            name = "硝酸甘油注射液",
            specification = "1mL:5mg",
            unit = "支",
            unitPriceCents = 906L,
            defaultQuantity = 1.0,
            phase = "",
            locked = false,
            source = "青岛八医本部确认目录（2026-09-15）"
        ),
        CatalogItem(
            id = "qd8-drug-010",
            category = CostCategory.Medication,
            name = "地塞米松磷酸钠注射液",
            specification = "1mL:5mg",
            unit = "支",
            unitPriceCents = 23L,
            defaultQuantity = 1.0,
            phase = "",
            locked = false,
            source = "青岛八医本部确认目录（2026-09-15）"
        ),
        CatalogItem(
            id = "qd8-drug-011",
            category = CostCategory.Medication,
            name = "碳酸氢钠注射液",
            specification = "250mL:12.5g",
            unit = "瓶",
            unitPriceCents = 893L,
            defaultQuantity = 1.0,
            phase = "",
            locked = false,
            source = "青岛八医本部确认目录（2026-09-15）"
        ),
        CatalogItem(
            id = "qd8-drug-012",
            category = CostCategory.Medication,
            name = "盐酸麻黄碱注射液",
            specification = "1mL:30mg",
            unit = "支",
            unitPriceCents = 411L,
            defaultQuantity = 1.0,
            phase = "",
            locked = false,
            source = "青岛八医本部确认目录（2026-09-15）"
        ),
        CatalogItem(
            id = "qd8-drug-013",
            category = CostCategory.Medication,
            name = "盐酸甲氧明注射液",
            specification = "1mL:10mg",
            unit = "支",
            unitPriceCents = 3592L,
            defaultQuantity = 1.0,
            phase = "",
            locked = false,
            source = "青岛八医本部确认目录（2026-09-15）"
        ),
        CatalogItem(
            id = "qd8-drug-014",
            category = CostCategory.Medication,
            name = "盐酸右美托咪定注射液",
            specification = "2mL:0.2mg",
            unit = "支",
            unitPriceCents = 375L,
            defaultQuantity = 1.0,
            phase = "",
            locked = false,
            source = "青岛八医本部确认目录（2026-09-15）"
        ),
        CatalogItem(
            id = "qd8-drug-015",
            category = CostCategory.Medication,
            name = "枸橼酸舒芬太尼注射液",
            specification = "1mL:50μg",
            unit = "支",
            unitPriceCents = 5062L,
            defaultQuantity = 1.0,
            phase = "",
            locked = false,
            source = "青岛八医本部确认目录（2026-09-15）"
        ),
        CatalogItem(
            id = "qd8-drug-016",
            category = CostCategory.Medication,
            name = "注射用盐酸瑞芬太尼",
            specification = "1mg",
            unit = "支",
            unitPriceCents = 8990L,
            defaultQuantity = 1.0,
            phase = "",
            locked = false,
            source = "青岛八医本部确认目录（2026-09-15）"
        ),
        CatalogItem(
            id = "qd8-drug-017",
            category = CostCategory.Medication,
            name = "注射用盐酸瑞芬太尼",
            specification = "2mg",
            unit = "支",
            unitPriceCents = 13711L,
            defaultQuantity = 1.0,
            phase = "",
            locked = false,
            source = "青岛八医本部确认目录（2026-09-15）"
        ),
        CatalogItem(
            id = "qd8-drug-018",
            category = CostCategory.Medication,
            name = "枸橼酸芬太尼注射液",
            specification = "2mL:0.1mg",
            unit = "支",
            unitPriceCents = 420L,
            defaultQuantity = 1.0,
            phase = "",
            locked = false,
            source = "青岛八医本部确认目录（2026-09-15）"
        ),
        CatalogItem(
            id = "qd8-drug-019",
            category = CostCategory.Medication,
            name = "盐酸羟考酮注射液",
            specification = "1mL:10mg",
            unit = "瓶",
            unitPriceCents = 18006L,
            defaultQuantity = 1.0,
            phase = "",
            locked = false,
            source = "青岛八医本部确认目录（2026-09-15）"
        ),
        CatalogItem(
            id = "qd8-drug-020",
            category = CostCategory.Medication,
            name = "丙泊酚乳状注射液",
            specification = "20mL:200mg",
            unit = "支",
            unitPriceCents = 393L,
            defaultQuantity = 1.0,
            phase = "",
            locked = false,
            source = "青岛八医本部确认目录（2026-09-15）"
        ),
        CatalogItem(
            id = "qd8-drug-021",
            category = CostCategory.Medication,
            name = "环泊酚注射液",
            specification = "20mL:50mg",
            unit = "支",
            unitPriceCents = 7700L,
            defaultQuantity = 1.0,
            phase = "",
            locked = false,
            source = "青岛八医本部确认目录（2026-09-15）"
        ),
        CatalogItem(
            id = "qd8-drug-022",
            category = CostCategory.Medication,
            name = "注射用甲苯磺酸瑞马唑仑",
            specification = "36mg",
            unit = "瓶",
            unitPriceCents = 5619L,
            defaultQuantity = 1.0,
            phase = "",
            locked = false,
            source = "青岛八医本部确认目录（2026-09-15）"
        ),
        CatalogItem(
            id = "qd8-drug-023",
            category = CostCategory.Medication,
            name = "注射用异戊巴比妥钠",
            specification = "0.1g",
            unit = "瓶",
            unitPriceCents = 12800L,
            defaultQuantity = 1.0,
            phase = "",
            locked = false,
            source = "青岛八医本部确认目录（2026-09-15）"
        ),
        CatalogItem(
            id = "qd8-drug-024",
            category = CostCategory.Medication,
            name = "罗库溴铵注射液",
            specification = "5mL:50mg",
            unit = "瓶",
            unitPriceCents = 1188L,
            defaultQuantity = 1.0,
            phase = "",
            locked = false,
            source = "青岛八医本部确认目录（2026-09-15）"
        ),
        CatalogItem(
            id = "qd8-drug-025",
            category = CostCategory.Medication,
            name = "益君宁",
            specification = "100mL",
            unit = "mL",
            unitPriceCents = 535L,
            defaultQuantity = 10.0,
            phase = "",
            locked = false,
            source = "青岛八医本部确认目录（2026-09-15）"
        ),
        CatalogItem(
            id = "qd8-drug-026",
            category = CostCategory.Medication,
            name = "盐酸艾司氯胺酮注射液",
            specification = "2mL:50mg",
            unit = "瓶",
            unitPriceCents = 9180L,
            defaultQuantity = 1.0,
            phase = "",
            locked = false,
            source = "青岛八医本部确认目录（2026-09-15）"
        ),
        CatalogItem(
            id = "qd8-drug-027",
            category = CostCategory.Medication,
            name = "呋塞米注射液",
            specification = "2mL:20mg",
            unit = "支",
            unitPriceCents = 228L,
            defaultQuantity = 1.0,
            phase = "",
            locked = false,
            source = "青岛八医本部确认目录（2026-09-15）"
        ),
        CatalogItem(
            id = "qd8-drug-028",
            category = CostCategory.Medication,
            name = "0.9%氯化钠注射液（华仁）",
            specification = "500mL:4.5g",
            unit = "袋",
            unitPriceCents = 387L,
            defaultQuantity = 1.0,
            phase = "",
            locked = false,
            source = "青岛八医本部确认目录（2026-09-15）"
        ),
        CatalogItem(
            id = "qd8-drug-029",
            category = CostCategory.Medication,
            name = "0.9%氯化钠注射液（双阀）",
            specification = "100mL:0.9g",
            unit = "袋",
            unitPriceCents = 397L,
            defaultQuantity = 1.0,
            phase = "",
            locked = false,
            source = "青岛八医本部确认目录（2026-09-15）"
        ),
        CatalogItem(
            id = "qd8-drug-030",
            category = CostCategory.Medication,
            name = "诺扬",
            specification = "1mL:1mg",
            unit = "支",
            unitPriceCents = 3640L,
            defaultQuantity = 4.0,
            phase = "",
            locked = false,
            source = "青岛八医本部确认目录（2026-09-15）"
        ),
        CatalogItem(
            id = "qd8-drug-031",
            category = CostCategory.Medication,
            name = "氢溴酸山莨菪碱注射液",
            specification = "1mL:10mg",
            unit = "支",
            unitPriceCents = 5016L,
            defaultQuantity = 1.0,
            phase = "",
            locked = false,
            source = "青岛八医本部确认目录（2026-09-15）"
        ),
        CatalogItem(
            id = "qd8-drug-032",
            category = CostCategory.Medication,
            name = "复方利多卡因乳膏",
            specification = "",
            unit = "支",
            unitPriceCents = 4932L,
            defaultQuantity = 1.0,
            phase = "",
            locked = false,
            source = "青岛八医本部确认目录（2026-09-15）"
        ),
        CatalogItem(
            id = "qd8-drug-033",
            category = CostCategory.Medication,
            name = "盐酸奥布卡因凝胶",
            specification = "10mL:30mg",
            unit = "支",
            unitPriceCents = 3599L,
            defaultQuantity = 1.0,
            phase = "",
            locked = false,
            source = "青岛八医本部确认目录（2026-09-15）"
        ),
        CatalogItem(
            id = "qd8-drug-034",
            category = CostCategory.Medication,
            name = "欧贝",
            specification = "4mL:8mg",
            unit = "支",
            unitPriceCents = 1029L,
            defaultQuantity = 1.0,
            phase = "",
            locked = false,
            source = "青岛八医本部确认目录（2026-09-15）"
        ),
        CatalogItem(
            id = "qd8-drug-035",
            category = CostCategory.Medication,
            name = "盐酸纳布啡注射液",
            specification = "1mL:10mg",
            unit = "支",
            unitPriceCents = 5310L,
            defaultQuantity = 4.0,
            phase = "",
            locked = false,
            source = "青岛八医本部确认目录（2026-09-15）"
        ),
        CatalogItem(
            id = "qd8-drug-036",
            category = CostCategory.Medication,
            name = "甲硫酸新斯的明注射液",
            specification = "2mL:1mg",
            unit = "支",
            unitPriceCents = 111L,
            defaultQuantity = 1.0,
            phase = "",
            locked = false,
            source = "青岛八医本部确认目录（2026-09-15）"
        ),
        CatalogItem(
            id = "qd8-drug-037",
            category = CostCategory.Medication,
            name = "氨茶碱注射液",
            specification = "10mL:0.25g",
            unit = "支",
            unitPriceCents = 57L,
            defaultQuantity = 1.0,
            phase = "",
            locked = false,
            source = "青岛八医本部确认目录（2026-09-15）"
        ),
        CatalogItem(
            id = "qd8-drug-038",
            category = CostCategory.Medication,
            name = "重酒石酸去甲肾上腺素注射液",
            specification = "1mL:2mg",
            unit = "支",
            unitPriceCents = 81L,
            defaultQuantity = 1.0,
            phase = "",
            locked = false,
            source = "青岛八医本部确认目录（2026-09-15）"
        ),
        CatalogItem(
            id = "qd8-drug-039",
            category = CostCategory.Medication,
            name = "舒更葡糖钠注射液",
            specification = "2mL:200mg",
            unit = "支",
            unitPriceCents = 1049L,
            defaultQuantity = 1.0,
            phase = "",
            locked = false,
            source = "青岛八医本部确认目录（2026-09-15）"
        ),
        CatalogItem(
            id = "qd8-drug-040",
            category = CostCategory.Medication,
            name = "地佐辛注射液",
            specification = "1mL:5mg",
            unit = "支",
            unitPriceCents = 11800L,
            defaultQuantity = 2.0,
            phase = "",
            locked = false,
            source = "青岛八医本部确认目录（2026-09-15）"
        ),
        CatalogItem(
            id = "qd8-supply-001",
            category = CostCategory.Consumable,
            name = "一次性使用耐药三通旋塞",
            specification = "",
            unit = "支",
            unitPriceCents = 2900L,
            defaultQuantity = 1.0,
            phase = "",
            locked = false,
            source = "青岛八医本部确认目录（2026-09-15）"
        ),
        CatalogItem(
            id = "qd8-supply-002",
            category = CostCategory.Consumable,
            name = "一次性皮肤温度传感器探头",
            specification = "",
            unit = "件",
            unitPriceCents = 18000L,
            defaultQuantity = 1.0,
            phase = "",
            locked = false,
            source = "青岛八医本部确认目录（2026-09-15）"
        ),
        CatalogItem(
            id = "qd8-supply-003",
            category = CostCategory.Consumable,
            name = "一次性直肠温度传感器探头",
            specification = "",
            unit = "件",
            unitPriceCents = 20000L,
            defaultQuantity = 1.0,
            phase = "",
            locked = false,
            source = "青岛八医本部确认目录（2026-09-15）"
        ),
        CatalogItem(
            id = "qd8-supply-004",
            category = CostCategory.Consumable,
            name = "一次性使用呼吸过滤器包",
            specification = "",
            unit = "套",
            unitPriceCents = 13600L,
            defaultQuantity = 1.0,
            phase = "",
            locked = false,
            source = "青岛八医本部确认目录（2026-09-15）"
        ),
        CatalogItem(
            id = "qd8-supply-005",
            category = CostCategory.Consumable,
            name = "一次性使用鼻咽通气异型气道导管",
            specification = "",
            unit = "支",
            unitPriceCents = 15800L,
            defaultQuantity = 1.0,
            phase = "",
            locked = false,
            source = "青岛八医本部确认目录（2026-09-15）"
        ),
        CatalogItem(
            id = "qd8-supply-006",
            category = CostCategory.Consumable,
            name = "动脉留置针",
            specification = "",
            unit = "支",
            unitPriceCents = 2600L,
            defaultQuantity = 1.0,
            phase = "",
            locked = false,
            source = "青岛八医本部确认目录（2026-09-15）"
        ),
        CatalogItem(
            id = "qd8-supply-007",
            category = CostCategory.Consumable,
            name = "一次性使用中心静脉导管穿刺包",
            specification = "",
            unit = "包",
            unitPriceCents = 4390L,
            defaultQuantity = 1.0,
            phase = "",
            locked = false,
            source = "青岛八医本部确认目录（2026-09-15）"
        ),
        CatalogItem(
            id = "qd8-supply-008",
            category = CostCategory.Consumable,
            name = "一次性使用有创压力传感器",
            specification = "",
            unit = "个",
            unitPriceCents = 17800L,
            defaultQuantity = 1.0,
            phase = "",
            locked = false,
            source = "青岛八医本部确认目录（2026-09-15）"
        ),
        CatalogItem(
            id = "qd8-supply-009",
            category = CostCategory.Consumable,
            name = "一次性使用神经阻滞针",
            specification = "",
            unit = "支",
            unitPriceCents = 16500L,
            defaultQuantity = 1.0,
            phase = "",
            locked = false,
            source = "青岛八医本部确认目录（2026-09-15）"
        ),
        CatalogItem(
            id = "qd8-supply-010",
            category = CostCategory.Consumable,
            name = "一次性使用脑电传感器",
            specification = "",
            unit = "套",
            unitPriceCents = 21000L,
            defaultQuantity = 1.0,
            phase = "",
            locked = false,
            source = "院内收费截图（2026-09-16）"
        ),
        CatalogItem(
            id = "qd8-monitor-001",
            category = CostCategory.Consumable,
            name = "中心静脉穿刺置管（经颈（股）静脉长期置管术）",
            specification = "",
            unit = "次",
            unitPriceCents = 22000L,
            defaultQuantity = 1.0,
            phase = "监测项目",
            locked = false,
            source = "青岛八医本部确认目录（2026-09-15）"
        ),
        CatalogItem(
            id = "qd8-monitor-002",
            category = CostCategory.Consumable,
            name = "血气分析（临床）",
            specification = "",
            unit = "次",
            unitPriceCents = 10000L,
            defaultQuantity = 1.0,
            phase = "监测项目",
            locked = false,
            source = "青岛八医本部确认目录（2026-09-15）"
        ),
        CatalogItem(
            id = "qd8-pain-001",
            category = CostCategory.Consumable,
            name = "连续镇痛",
            specification = "",
            unit = "日",
            unitPriceCents = 7100L,
            defaultQuantity = 2.0,
            phase = "术后镇痛，默认2日",
            locked = false,
            source = "青岛八医本部确认目录（2026-09-15）"
        ),
        CatalogItem(
            id = "qd8-anes-intubation",
            category = CostCategory.Anesthesia,
            name = "全身麻醉（插管或喉罩）",
            specification = "",
            unit = "次",
            unitPriceCents = 170000L,
            defaultQuantity = 1.0,
            phase = "麻醉设置自动选择",
            locked = false,
            source = "青岛八医本部确认目录（2026-09-15）",
            twoHourBasePriceCents = 170000L,
            extraHourPriceCents = 51000L
        ),
        CatalogItem(
            id = "qd8-anes-intubation-child",
            category = CostCategory.Anesthesia,
            name = "全身麻醉（插管或喉罩）－儿童加收",
            specification = "",
            unit = "次",
            unitPriceCents = 34000L,
            defaultQuantity = 1.0,
            phase = "麻醉设置自动选择",
            locked = false,
            source = "青岛八医本部确认目录（2026-09-15）",
            twoHourBasePriceCents = 34000L,
            extraHourPriceCents = 10200L
        ),
        CatalogItem(
            id = "qd8-anes-intubation-senior",
            category = CostCategory.Anesthesia,
            name = "全身麻醉（插管或喉罩）－80周岁及以上加收",
            specification = "",
            unit = "次",
            unitPriceCents = 34000L,
            defaultQuantity = 1.0,
            phase = "麻醉设置自动选择",
            locked = false,
            source = "青岛八医本部确认目录（2026-09-15）",
            twoHourBasePriceCents = 34000L,
            extraHourPriceCents = 10200L
        ),
        CatalogItem(
            id = "qd8-anes-intubation-critical",
            category = CostCategory.Anesthesia,
            name = "全身麻醉（插管或喉罩）－危重患者加收",
            specification = "",
            unit = "次",
            unitPriceCents = 51000L,
            defaultQuantity = 1.0,
            phase = "麻醉设置自动选择",
            locked = false,
            source = "青岛八医本部确认目录（2026-09-15）"
        ),
        CatalogItem(
            id = "qd8-anes-nonintubation",
            category = CostCategory.Anesthesia,
            name = "全身麻醉（无插管全麻）",
            specification = "",
            unit = "次",
            unitPriceCents = 56900L,
            defaultQuantity = 1.0,
            phase = "麻醉设置自动选择",
            locked = false,
            source = "青岛八医本部确认目录（2026-09-15）"
        ),
        CatalogItem(
            id = "qd8-anes-nonintubation-child",
            category = CostCategory.Anesthesia,
            name = "全身麻醉（无插管全麻）－儿童加收",
            specification = "",
            unit = "次",
            unitPriceCents = 11300L,
            defaultQuantity = 1.0,
            phase = "麻醉设置自动选择",
            locked = false,
            source = "青岛八医本部确认目录（2026-09-15）"
        ),
        CatalogItem(
            id = "qd8-anes-nonintubation-senior",
            category = CostCategory.Anesthesia,
            name = "全身麻醉（无插管全麻）－80周岁及以上加收",
            specification = "",
            unit = "次",
            unitPriceCents = 11300L,
            defaultQuantity = 1.0,
            phase = "麻醉设置自动选择",
            locked = false,
            source = "青岛八医本部确认目录（2026-09-15）"
        ),
        CatalogItem(
            id = "qd8-anes-bronchial",
            category = CostCategory.Anesthesia,
            name = "全身麻醉（支气管内麻醉）",
            specification = "",
            unit = "次",
            unitPriceCents = 180000L,
            defaultQuantity = 1.0,
            phase = "麻醉设置自动选择",
            locked = false,
            source = "青岛八医本部确认目录（2026-09-15）",
            twoHourBasePriceCents = 180000L,
            extraHourPriceCents = 54000L
        ),
        CatalogItem(
            id = "qd8-anes-bronchial-child",
            category = CostCategory.Anesthesia,
            name = "全身麻醉（支气管内麻醉）－儿童加收",
            specification = "",
            unit = "次",
            unitPriceCents = 36000L,
            defaultQuantity = 1.0,
            phase = "麻醉设置自动选择",
            locked = false,
            source = "青岛八医本部确认目录（2026-09-15）",
            twoHourBasePriceCents = 36000L,
            extraHourPriceCents = 10800L
        ),
        CatalogItem(
            id = "qd8-anes-bronchial-senior",
            category = CostCategory.Anesthesia,
            name = "全身麻醉（支气管内麻醉）－80周岁及以上加收",
            specification = "",
            unit = "次",
            unitPriceCents = 36000L,
            defaultQuantity = 1.0,
            phase = "麻醉设置自动选择",
            locked = false,
            source = "青岛八医本部确认目录（2026-09-15）",
            twoHourBasePriceCents = 36000L,
            extraHourPriceCents = 10800L
        ),
        CatalogItem(
            id = "qd8-anes-bronchial-critical",
            category = CostCategory.Anesthesia,
            name = "全身麻醉（支气管内麻醉）－危重患者加收",
            specification = "",
            unit = "次",
            unitPriceCents = 54000L,
            defaultQuantity = 1.0,
            phase = "麻醉设置自动选择",
            locked = false,
            source = "青岛八医本部确认目录（2026-09-15）"
        ),
        CatalogItem(
            id = "qd8-anes-nerve",
            category = CostCategory.Anesthesia,
            name = "神经阻滞麻醉",
            specification = "",
            unit = "次",
            unitPriceCents = 41300L,
            defaultQuantity = 1.0,
            phase = "麻醉设置自动选择",
            locked = false,
            source = "青岛八医本部确认目录（2026-09-15）",
            twoHourBasePriceCents = 41300L,
            extraHourPriceCents = 12400L
        ),
        CatalogItem(
            id = "qd8-anes-nerve-child",
            category = CostCategory.Anesthesia,
            name = "神经阻滞麻醉－儿童加收",
            specification = "",
            unit = "次",
            unitPriceCents = 8200L,
            defaultQuantity = 1.0,
            phase = "麻醉设置自动选择",
            locked = false,
            source = "青岛八医本部确认目录（2026-09-15）",
            twoHourBasePriceCents = 8200L,
            extraHourPriceCents = 2400L
        ),
        CatalogItem(
            id = "qd8-anes-nerve-senior",
            category = CostCategory.Anesthesia,
            name = "神经阻滞麻醉－80周岁及以上加收",
            specification = "",
            unit = "次",
           unitPriceCents = 8200L,
           defaultQuantity = 1.0,
           phase = "麻醉设置自动选择",
           locked = false,
           source = "青岛八医本部确认目录（2026-09-15）",
           twoHourBasePriceCents = 8200L,
           extraHourPriceCents = 2400L
        ),
        CatalogItem(
            id = "qd8-anes-neuraxial",
            category = CostCategory.Anesthesia,
            name = "椎管内麻醉",
            specification = "",
            unit = "次",
            unitPriceCents = 70000L,
            defaultQuantity = 1.0,
            phase = "麻醉设置自动选择",
            locked = false,
            source = "青岛八医本部确认目录（2026-09-15）",
            twoHourBasePriceCents = 70000L,
            extraHourPriceCents = 21000L
        ),
        CatalogItem(
            id = "qd8-anes-neuraxial-child",
            category = CostCategory.Anesthesia,
            name = "椎管内麻醉－儿童加收",
            specification = "",
            unit = "次",
            unitPriceCents = 14000L,
            defaultQuantity = 1.0,
            phase = "麻醉设置自动选择",
            locked = false,
            source = "青岛八医本部确认目录（2026-09-15）",
            twoHourBasePriceCents = 14000L,
            extraHourPriceCents = 4200L
        ),
        CatalogItem(
            id = "qd8-anes-neuraxial-senior",
            category = CostCategory.Anesthesia,
            name = "椎管内麻醉－80周岁及以上加收",
            specification = "",
            unit = "次",
            unitPriceCents = 14000L,
            defaultQuantity = 1.0,
            phase = "麻醉设置自动选择",
            locked = false,
            source = "青岛八医本部确认目录（2026-09-15）",
            twoHourBasePriceCents = 14000L,
            extraHourPriceCents = 4200L
        ),
        CatalogItem(
            id = "qd8-anes-neuraxial-combined",
            category = CostCategory.Anesthesia,
            name = "椎管内麻醉－腰麻硬膜外联合阻滞加收",
            specification = "",
            unit = "次",
            unitPriceCents = 14000L,
            defaultQuantity = 1.0,
            phase = "麻醉设置自动选择",
            locked = false,
            source = "青岛八医本部确认目录（2026-09-15）"
        )
    )
}
