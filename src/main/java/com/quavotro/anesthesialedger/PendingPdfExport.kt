/*
 * Pairs a case record with the export template for a PDF export that is waiting to run.
 */
package com.quavotro.anesthesialedger

import com.quavotro.anesthesialedger.data.ExportTemplate
import com.quavotro.anesthesialedger.model.CaseRecord

internal data class PendingPdfExport(
    val record: CaseRecord,
    val template: ExportTemplate
)
