/*
 * Two export layouts, each paired with its display label.
 */
package com.quavotro.anesthesialedger.data

enum class ExportTemplate(val label: String) {
    Receipt("收据版"),
    Table("表格版")
}
