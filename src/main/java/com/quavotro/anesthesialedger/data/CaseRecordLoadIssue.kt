/*
 * Reports a case-record load problem and how many records survived it.
 */
package com.quavotro.anesthesialedger.data

data class CaseRecordLoadIssue(
    val kind: CaseRecordLoadIssueKind,
    val recoveredRecordCount: Int,
)
