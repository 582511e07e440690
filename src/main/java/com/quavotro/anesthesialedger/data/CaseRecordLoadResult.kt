/*
 * Pairs the loaded records with an issue, which is null when loading had none.
 */
package com.quavotro.anesthesialedger.data

import com.quavotro.anesthesialedger.model.CaseRecord

data class CaseRecordLoadResult(
    val records: List<CaseRecord>,
    val issue: CaseRecordLoadIssue? = null,
)
