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

/**
 * Primary action of the record-load-issue dialog. recoveredFromSnapshot decides between restoring
 * the snapshot in place and handing off to the backup dialog.
 */
@Composable
internal fun LedgerAppRestoreButtonSlot(
    recoveredFromSnapshot: Boolean,
    context: Context,
    savedRecordsDelegate: MutableState<List<CaseRecord>>,
    detailRecordDelegate: MutableState<CaseRecord?>,
    recordLoadIssueDelegate: MutableState<CaseRecordLoadIssue?>,
    showRecordLoadIssueDialogDelegate: MutableState<Boolean>,
    recordBackupStatusDelegate: MutableState<String>,
    showRecordBackupDialogDelegate: MutableState<Boolean>,
) {
    Button(
        onClick = remember(recoveredFromSnapshot, context) {
            {
                // Without a snapshot, fall back to the backup dialog.
                if (recoveredFromSnapshot) {
                    // The snapshot is restored through the delegates passed in here.
                    restoreRecordSnapshot(
                        context = context,
                        savedRecordsDelegate = savedRecordsDelegate,
                        detailRecordDelegate = detailRecordDelegate,
                        recordLoadIssueDelegate = recordLoadIssueDelegate,
                        showRecordLoadIssueDialogDelegate = showRecordLoadIssueDialogDelegate,
                        recordBackupStatusDelegate = recordBackupStatusDelegate,
                    )
                } else {
                    // The issue dialog is closed before the backup dialog opens, so the two are
                    // not stacked.
                    showRecordLoadIssueDialogDelegate.value = false
                    showRecordBackupDialogDelegate.value = true
                }
            }
        },
        colors = ButtonDefaults.buttonColors(containerColor = clinicalTeal),
        content = { LedgerAppRecoverButtonText(recoveredFromSnapshot) },
    )
}
