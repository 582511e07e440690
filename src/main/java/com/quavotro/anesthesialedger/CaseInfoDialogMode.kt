/*
 * Two fixed modes, New and Edit, for the case-info dialog.
 */
package com.quavotro.anesthesialedger

enum class CaseInfoDialogMode {
    New,
    Edit
}
