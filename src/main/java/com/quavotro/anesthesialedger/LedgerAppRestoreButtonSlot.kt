/*
 * Renders the teal primary button of the record-load-issue dialog, and its action depends on
 * whether records were recovered from a snapshot. With a snapshot, it calls restoreRecordSnapshot
 * with the records, selection, issue, dialog-flag and backup-status holders. Without one, it swaps
 * the issue dialog for the record backup dialog. The label comes from LedgerAppRecoverButtonText
 * with the same flag, so the text and the action match.
 */
package com.quavotro.anesthesialedger

import android.content.Context

import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.quavotro.anesthesialedger.data.CaseRecordLoadIssue
import com.quavotro.anesthesialedger.model.CaseRecord
import com.quavotro.anesthesialedger.ui.theme.clinicalTeal

@Composable
internal fun LedgerAppRestoreButtonSlot(
    recoveredFromSnapshot: Boolean,
    context: Context,
    recordsState: MutableState<List<CaseRecord>>,
    selectedRecordState: MutableState<CaseRecord?>,
    recordLoadIssueState: MutableState<CaseRecordLoadIssue?>,
    showRecordLoadIssueDialogState: MutableState<Boolean>,
    recordBackupStatusState: MutableState<String>,
    showRecordBackupDialogState: MutableState<Boolean>,
) {
    Button(
        onClick = remember(recoveredFromSnapshot, context) {
            {
                // Without a snapshot, fall back to the backup dialog.
                if (recoveredFromSnapshot) {
                    // The snapshot is restored through the state holders passed in here.
                    restoreRecordSnapshot(
                        context = context,
                        recordsState = recordsState,
                        selectedRecordState = selectedRecordState,
                        recordLoadIssueState = recordLoadIssueState,
                        showRecordLoadIssueDialogState = showRecordLoadIssueDialogState,
                        recordBackupStatusState = recordBackupStatusState,
                    )
                } else {
                    // Both flags are written in the same click, so the issue dialog is hidden and
                    // the backup dialog is shown in one step.
                    showRecordLoadIssueDialogState.value = false
                    showRecordBackupDialogState.value = true
                }
            }
        },
        colors = ButtonDefaults.buttonColors(containerColor = clinicalTeal),
        content = { LedgerAppRecoverButtonText(recoveredFromSnapshot) },
    )
}
