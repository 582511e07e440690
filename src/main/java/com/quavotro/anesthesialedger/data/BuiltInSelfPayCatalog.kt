/*
 * Holds a fixed in-memory catalog of 31 self-pay entries: 18 medications and 13 consumables. Each
 * entry has an id, a category, a display name, an integer percent and a source label. The list is
 * built once, when the object is first used, and callers read it only through items.
 */
package com.quavotro.anesthesialedger.data

import com.quavotro.anesthesialedger.model.CostCategory
import com.quavotro.anesthesialedger.model.SelfPayItem

/**
 * The list is never modified after it is built, so every reader sees the same entries in the same
 * order.
 */
object BuiltInSelfPayCatalog {
    /**
     * Each id combines a category prefix ("drug-" for Medication, "item-" for Consumable) with a
     * three-digit running number, and no id repeats. Every percent here is 10, 20 or 100. The last
     * argument is one of a few fixed source labels.
     */
    val items = listOf(
        item("drug-001", CostCategory.Medication, "环泊酚", 20, "图片印刷项"),
        item("drug-002", CostCategory.Medication, "纳布啡", 10, "图片印刷项/用户确认"),
        item("drug-003", CostCategory.Medication, "丙帕他莫", 100, "图片印刷项"),
        item("drug-004", CostCategory.Medication, "甲氧明", 100, "图片印刷项"),
        item("drug-005", CostCategory.Medication, "舒芬太尼", 10, "图片印刷项"),
        item("drug-006", CostCategory.Medication, "瑞芬太尼", 10, "图片印刷项"),
        item("drug-007", CostCategory.Medication, "羟考酮", 10, "图片印刷项"),
        item("drug-008", CostCategory.Medication, "瑞马唑仑", 20, "图片印刷项"),
        item("drug-009", CostCategory.Medication, "喷他佐辛", 100, "图片印刷项"),
        item("drug-010", CostCategory.Medication, "地佐辛", 100, "图片印刷项"),
        item("drug-011", CostCategory.Medication, "艾斯氯胺酮", 20, "图片印刷项"),
        item("drug-012", CostCategory.Medication, "舒更葡糖钠", 20, "图片印刷项"),
        item("drug-013", CostCategory.Medication, "利多卡因乳膏", 100, "用户确认"),
        item("drug-014", CostCategory.Medication, "奥布卡因胶浆", 100, "用户确认"),
        item("drug-015", CostCategory.Medication, "酒石酸布托啡诺注射液", 10, "用户确认"),
        item("drug-016", CostCategory.Medication, "罗库溴铵", 10, "用户确认"),
        item("drug-017", CostCategory.Medication, "罗哌卡因", 20, "用户确认"),
        item("drug-018", CostCategory.Medication, "右美托咪定", 10, "用户确认"),
        item("item-001", CostCategory.Consumable, "一次性呼吸过滤器包", 100, "图片印刷项"),
        item("item-002", CostCategory.Consumable, "一次性温度传感器", 100, "图片印刷项"),
        item("item-003", CostCategory.Consumable, "一次性压力传感器", 100, "图片印刷项"),
        item("item-004", CostCategory.Consumable, "一次性脑电传感器", 10, "图片印刷项"),
        item("item-005", CostCategory.Consumable, "一次性中心静脉导管穿刺包", 20, "图片印刷项"),
        item("item-006", CostCategory.Consumable, "一次性鼻咽通气异型气管导管", 100, "图片印刷项"),
        item("item-007", CostCategory.Consumable, "一次性血液回收耗材", 10, "图片印刷项"),
        item("item-008", CostCategory.Consumable, "一次性贮血滤血器", 100, "图片印刷项"),
        item("item-009", CostCategory.Consumable, "无创血流动力学监测", 20, "图片印刷项"),
        item("item-010", CostCategory.Consumable, "有创血流动力学监测", 20, "图片印刷项"),
        item("item-011", CostCategory.Consumable, "动脉穿刺针", 100, "图片印刷项"),
        item("item-012", CostCategory.Consumable, "麻醉恢复室监护", 20, "图片印刷项"),
        item("item-013", CostCategory.Consumable, "加强气管导管", 10, "用户确认"),
    )

    /**
     * Passes its arguments by position in SelfPayItem's constructor order. The note defaults to
     * "", and no entry above supplies one, so every catalog item has an empty note.
     */
    private fun item(
        id: String,
        category: CostCategory,
        name: String,
        percent: Int,
        source: String,
        note: String = "",
    ): SelfPayItem =
        SelfPayItem(id, category, name, percent, source, note)
}
