/*
 * Renders the update controls as two equal-width buttons that share one set of Compose state
 * holders with the other update items. Saving stores the typed manifest address through
 * AppUpdateStore. Checking hands every holder to checkUpdate. Both buttons are disabled while busy
 * is true, so neither action can start while another is running.
 */
package com.quavotro.anesthesialedger

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.quavotro.anesthesialedger.data.AppUpdateStore
import com.quavotro.anesthesialedger.model.AppUpdateManifest
import com.quavotro.anesthesialedger.ui.theme.clinicalTeal

import java.io.File

import kotlinx.coroutines.CoroutineScope

/**
 * Holds only references to MutableState objects owned by the caller, so writes made here or by
 * checkUpdate show up in any composable that reads the same holders.
 */
internal class AppUpdateButtonRow(
    val context: Context,
    val scope: CoroutineScope,
    val busy: MutableState<Boolean>,
    val manifestUrl: MutableState<String>,
    val status: MutableState<String>,
    val latestManifest: MutableState<AppUpdateManifest?>,
    val downloadedFile: MutableState<File?>,
    val progress: MutableState<Int>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Stores whatever text the field holds when clicked, then overwrites the status line
            // to confirm the save.
            OutlinedButton(
                onClick = {
                    AppUpdateStore.saveManifestUrl(context, manifestUrl.value)
                    status.value = "已保存更新源"
                },
                modifier = Modifier.weight(1f),
                enabled = !busy.value,
                shape = RoundedCornerShape(8.dp),
            ) { Text("保存源") }
            // Passes the state holders themselves rather than their current values, so checkUpdate
            // can change status, busy and progress after this click handler has returned.
            Button(
                onClick = {
                    checkUpdate(context, scope, manifestUrl, status, busy, latestManifest, downloadedFile, progress)
                },
                modifier = Modifier.weight(1f),
                enabled = !busy.value,
                colors = ButtonDefaults.buttonColors(containerColor = clinicalTeal),
                shape = RoundedCornerShape(8.dp),
            ) { Text("检查更新") }
        }
    }
}
