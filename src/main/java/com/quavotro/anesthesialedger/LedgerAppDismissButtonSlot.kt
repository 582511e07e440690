/*
 * Renders the close button of the record-load-issue dialog; tapping it only clears the flag that
 * shows that dialog.
 */
package com.quavotro.anesthesialedger

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun LedgerAppDismissButtonSlot(
    showRecordLoadIssueDialogState: MutableState<Boolean>,
) {
    TextButton(
        onClick = remember {
            { showRecordLoadIssueDialogState.value = false }
        },
        content = { Text("关闭") },
    )
}
