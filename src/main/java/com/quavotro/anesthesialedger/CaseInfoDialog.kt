/*
 * Shows a dialog for creating or editing a surgical case, lets the user edit the title and
 * department, and hands a CaseInfoValues back through onConfirm. Each field's state is seeded from
 * initialInfo and keyed to the mode and the matching initial field, so new inputs from the caller
 * replace local edits. On confirm, the stored anesthesia method and hours text are written back
 * from the initial data, while the inpatient number and bed number are sent as empty strings.
 */
package com.quavotro.anesthesialedger

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.quavotro.anesthesialedger.model.AnesthesiaMethodKind
import com.quavotro.anesthesialedger.model.formatAnesthesiaMethodFull
import com.quavotro.anesthesialedger.model.parseAnesthesiaMethodKinds
import com.quavotro.anesthesialedger.ui.theme.clinicalTeal

@Composable
fun CaseInfoDialog(
    mode: CaseInfoDialogMode,
    initialInfo: CaseInfoValues,
    onDismiss: () -> Unit,
    onConfirm: (CaseInfoValues) -> Unit
) {
    // Keying on mode and the initial title resets the input when the caller switches between new
    // and edit or supplies another title. Otherwise the typed text survives recompositions.
    var titleInput by remember(mode, initialInfo.title) { mutableStateOf(initialInfo.title) }
    // The selection set is derived only from the stored method string. It is re-derived whenever
    // that string or the mode changes.
    var anesthesiaMethodKinds by remember(mode, initialInfo.anesthesiaMethod) {
        mutableStateOf(selectableMethodSet(initialInfo.anesthesiaMethod))
    }
    var methodTouched by remember(mode, initialInfo.anesthesiaMethod) { mutableStateOf(false) }
    // A free-text method that contains "Other" is kept as is unless the selection was touched.
    val legacyOtherMethodText = remember(mode, initialInfo.anesthesiaMethod) {
        // Trimming means the kept text drops any surrounding spaces. A blank value yields null, so
        // the formatted selection is used instead.
        val raw = initialInfo.anesthesiaMethod.trim()
        if (raw.isNotBlank() && parseAnesthesiaMethodKinds(raw).any { it == AnesthesiaMethodKind.Other }) raw else null
    }
    // The hours text is carried from initialInfo so that confirming from this dialog returns it
    // rather than losing it.
    var anesthesiaHoursText by remember(mode, initialInfo.anesthesiaHoursText) { mutableStateOf(initialInfo.anesthesiaHoursText) }
    var inpatientNumber by remember(mode, initialInfo.inpatientNumber) { mutableStateOf(initialInfo.inpatientNumber) }
    var department by remember(mode, initialInfo.department) { mutableStateOf(initialInfo.department) }
    var bedNumber by remember(mode, initialInfo.bedNumber) { mutableStateOf(initialInfo.bedNumber) }

    // This flag picks both the dialog title and the confirm button label.
    val isNewCase = mode == CaseInfoDialogMode.New

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(if (isNewCase) "新建手术" else "编辑手术信息") },
        text = {
            Column(
                modifier = Modifier.heightIn(max = 520.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                OutlinedTextField(
                    value = titleInput,
                    onValueChange = { titleInput = it },
                    label = { Text("手术名称") },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    shape = RoundedCornerShape(8.dp)
                )
                // This hint tells the user that the main and secondary anesthesia, surcharges and
                // duration are set on the ledger page, not here.
                Text(
                    "主、副麻醉及加收在记账页“麻醉项目”中设置；时长在记账页顶部调整。",
                    style = MaterialTheme.typography.bodySmall
                )
                // The department is edited freely and returned as typed, with no trimming or
                // validation.
                OutlinedTextField(
                    value = department,
                    onValueChange = { department = it },
                    label = { Text("科别") },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    shape = RoundedCornerShape(8.dp)
                )
            }
        },
        confirmButton = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Cancel only calls onDismiss, so the edits are discarded without reaching
                // onConfirm.
                TextButton(onClick = onDismiss, modifier = Modifier.weight(1f)) { Text("取消") }
                // The method is resolved in two steps. If the selection is untouched and the
                // legacy text is non-null, that text is returned as is. Otherwise the result is
                // formatAnesthesiaMethodFull of the current kinds. For example, an untouched
                // stored value that parses to Other comes back trimmed, while a touched selection
                // always comes back in its formatted form.
                Button(
                    onClick = {
                        onConfirm(
                            CaseInfoValues(
                                title = titleInput,
                                anesthesiaMethod = (if (methodTouched) null else legacyOtherMethodText)
                                    ?: formatAnesthesiaMethodFull(anesthesiaMethodKinds),
                                anesthesiaHoursText = anesthesiaHoursText,
                                inpatientNumber = "",
                                department = department,
                                bedNumber = ""
                            )
                        )
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = clinicalTeal),
                    modifier = Modifier.weight(1.45f),
                    shape = RoundedCornerShape(8.dp)
                ) { Text(if (isNewCase) "开始记账" else "保存", maxLines = 1) }
            }
        }
    )
}
