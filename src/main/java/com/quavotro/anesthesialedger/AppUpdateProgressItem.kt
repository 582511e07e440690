/*
 * Shows the update status text. During busy work it also shows a progress bar with its percentage,
 * all read from state shared with the other update items.
 */
package com.quavotro.anesthesialedger

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.quavotro.anesthesialedger.ui.theme.clinicalTeal
import com.quavotro.anesthesialedger.ui.theme.textSecondary

internal class AppUpdateProgressItem(
    val status: MutableState<String>,
    val busy: MutableState<Boolean>,
    val progress: MutableState<Int>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Text(status.value, color = textSecondary, style = MaterialTheme.typography.bodyMedium)
        // The bar appears only when busy is true and progress is above zero, so when idle or at 0
        // only the status text is shown.
        if (busy.value && progress.value > 0) {
            Spacer(Modifier.height(8.dp))
            LinearProgressIndicator(
                progress = { progress.value / 100f },
                modifier = Modifier.fillMaxWidth(),
                color = clinicalTeal,
            )
            Text("${progress.value}%", color = textSecondary, style = MaterialTheme.typography.bodySmall)
        }
    }
}
