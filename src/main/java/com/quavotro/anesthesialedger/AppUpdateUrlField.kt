/*
 * Binds a multi-line text field to the shared manifest address, so edits land directly in the
 * state that the save and check buttons read.
 */
package com.quavotro.anesthesialedger

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class AppUpdateUrlField(
    val manifestUrl: MutableState<String>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Each keystroke replaces the state value in memory only. Nothing is stored until the save
        // button calls AppUpdateStore.
        OutlinedTextField(
            value = manifestUrl.value,
            onValueChange = { manifestUrl.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("更新源地址") },
            singleLine = false,
            minLines = 2,
            shape = RoundedCornerShape(8.dp),
        )
    }
}
