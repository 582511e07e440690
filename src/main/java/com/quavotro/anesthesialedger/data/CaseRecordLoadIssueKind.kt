/*
 * Tells whether a corrupt primary store was recovered from a snapshot.
 */
package com.quavotro.anesthesialedger.data

enum class CaseRecordLoadIssueKind {
    CorruptPrimaryRecoveredFromSnapshot,
    CorruptPrimaryWithoutSnapshot,
}
