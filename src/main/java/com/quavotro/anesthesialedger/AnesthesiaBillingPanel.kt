/*
 * Renders an editor for anesthesia billing settings plus an itemized view of the anesthesia fee
 * lines that result from them. Data flows one way: the panel reads `settings`, and every control
 * builds a changed copy and passes it to `onChange`, so the caller must feed the new value back in
 * for the UI to update. The only local state is the dropdown's open flag and the text of the
 * minute field. Secondary methods, age group, surcharges, duration summary and breakdown show only
 * after `primaryId` matches one of `confirmedAnesthesiaMethods`.
 */
package com.quavotro.anesthesialedger

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.quavotro.anesthesialedger.model.AnesthesiaBillingSettings
import com.quavotro.anesthesialedger.model.BillingAgeGroup
import com.quavotro.anesthesialedger.model.CaseLineSelection
import com.quavotro.anesthesialedger.model.CostCategory
import com.quavotro.anesthesialedger.model.confirmedAnesthesiaMethods
import com.quavotro.anesthesialedger.model.extraBillableHoursAfterTwo
import com.quavotro.anesthesialedger.model.formatAnesthesiaDuration
import com.quavotro.anesthesialedger.model.formatMoney
import com.quavotro.anesthesialedger.ui.theme.ledgerMuted

import kotlin.math.roundToInt

/**
 * Nothing here changes `settings` in place. If the caller drops an `onChange` value, the controls
 * keep showing the old state. `durationHours` feeds both the minute field and the duration
 * summary, and passing a null `onHoursChange` hides the minute field.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun AnesthesiaBillingPanel(
    settings: AnesthesiaBillingSettings,
    onChange: (AnesthesiaBillingSettings) -> Unit,
    selections: List<CaseLineSelection>,
    durationHours: Double,
    onHoursChange: ((String) -> Unit)? = null,
) {
    // This flag is remembered across recompositions, so the menu stays open until an item is
    // chosen or the menu is dismissed.
    var expanded by remember { mutableStateOf(false) }
    // The primary method is found by id. An id that matches no confirmed method leaves this null,
    // and the panel then shows only the prompt in the else branch.
    val primary = confirmedAnesthesiaMethods.firstOrNull { it.id == settings.primaryId }
    // The breakdown lists only Anesthesia-category lines, using the quantity, percent and amount
    // already stored on each selection. This panel computes none of those numbers.
    val anesthesia = selections.filter { it.item.category == CostCategory.Anesthesia }

    Column(
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.spacedBy(10.dp),
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 12.dp),
    ) {
        Text("麻醉费用设置", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        Text(
            "主麻醉100%，常规副麻醉50%。仅主麻醉计适用延时费，副麻醉不收普通及年龄延时加收。全麻后的术后镇痛神经阻滞可选100%。",
            color = ledgerMuted,
            style = MaterialTheme.typography.bodySmall,
        )
        if (onHoursChange != null) {
            // Edited in whole minutes, reported back as hours.
            var hoursText by remember(durationHours) { mutableStateOf((durationHours * 60).roundToInt().toString()) }
            OutlinedTextField(
                value = hoursText,
                onValueChange = { value ->
                    if (value.length <= 4 && value.all { char -> char.isDigit() }) {
                        hoursText = value
                        // An empty field gives null from `toIntOrNull`, so clearing the field
                        // reports nothing and the caller keeps its previous hours. Entering "90"
                        // reports the string "1.5".
                        value.toIntOrNull()?.let { minutes -> onHoursChange((minutes / 60.0).toString()) }
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("麻醉时长（分钟）") },
                supportingText = { Text("按分钟输入") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
            )
        }
        Box {
            OutlinedButton(
                onClick = { expanded = true },
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 48.dp),
            ) {
                // The button names the current primary method, or shows the placeholder when none
                // matches.
                Text("主麻醉 · ${primary?.label ?: "请选择"}")
            }
            DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
                // Choosing a primary also removes that id from `secondaryIds`, so one method is
                // never both primary and secondary. The result then goes through `normalized()`.
                confirmedAnesthesiaMethods.forEach { method ->
                    DropdownMenuItem(
                        text = { Text(method.label) },
                        onClick = {
                            onChange(
                                settings.copy(primaryId = method.id, secondaryIds = settings.secondaryIds - method.id)
                                    .normalized(),
                            )
                            expanded = false
                        },
                    )
                }
            }
        }
        if (primary != null) {
            Text("副麻醉 / 术后阻滞（可多选）", style = MaterialTheme.typography.labelLarge)
            // The primary method is left out of the secondary list.
            confirmedAnesthesiaMethods.filter { it.id != primary.id }.forEach { method ->
                val selected = method.id in settings.secondaryIds
                // The whole row handles toggling, so the entire 48dp-high row is the touch target.
                // A tick adds the id to the set and an untick removes it, then `normalized()` runs
                // before the value goes out.
                Row(
                    Modifier.fillMaxWidth().heightIn(min = 48.dp).toggleable(
                        value = selected,
                        role = Role.Checkbox,
                        onValueChange = {
                            onChange(
                                settings.copy(
                                    secondaryIds = if (it) settings.secondaryIds + method.id else settings.secondaryIds - method.id,
                                ).normalized(),
                            )
                        },
                    ),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The checkbox's click handler is null, so taps go to the row's `toggleable`
                    // instead of being handled twice.
                    Checkbox(method.id in settings.secondaryIds, null)
                    Text(method.label, modifier = Modifier.weight(1f))
                    // This percentage is only a label: 100% when `isPostoperativeNerveBlock` is
                    // true for the method, otherwise 50%. Billed amounts come from `selections`.
                    Text(if (settings.isPostoperativeNerveBlock(method.id)) "100%" else "50%", color = ledgerMuted, style = MaterialTheme.typography.bodySmall)
                }
                // The purpose chips appear only under this specific method id, and only when
                // `supportsPostoperativeNerveBlock` is true.
                if (method.id == "qd8-anes-nerve" && settings.supportsPostoperativeNerveBlock) {
                    Column(
                        horizontalAlignment = Alignment.Start,
                        modifier = Modifier.padding(start = 12.dp, bottom = 8.dp),
                    ) {
                        Text("神经阻滞用途", style = MaterialTheme.typography.labelLarge)
                        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            // The two chips show the two states of one boolean, so exactly one is
                            // selected at a time. These edits send a plain copy, without
                            // `normalized()`.
                            FilterChip(!settings.postoperativeNerveBlock, { onChange(settings.copy(postoperativeNerveBlock = false)) }, label = { Text("围术期阻滞") })
                            FilterChip(settings.postoperativeNerveBlock, { onChange(settings.copy(postoperativeNerveBlock = true)) }, label = { Text("术后神经阻滞") })
                        }
                        // The explanation shows only while the postoperative purpose is selected.
                        if (settings.postoperativeNerveBlock) {
                            Text("用于手术结束后、出手术室前的镇痛阻滞。基础费及适用年龄加收按100%。", color = ledgerMuted, style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
            }
            HorizontalDivider()
            Text("手术当天年龄组", style = MaterialTheme.typography.labelLarge)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Each `BillingAgeGroup` entry gets one chip, and tapping a chip replaces
                // `ageGroup`. The group is picked by hand here; the age rule in the hint below is
                // not computed in this panel.
                BillingAgeGroup.entries.forEach { group ->
                    FilterChip(settings.ageGroup == group, onClick = { onChange(settings.copy(ageGroup = group)) }, label = { Text(group.label) })
                }
            }
            Text("按手术当天与出生日期计算：儿童未满7周岁，老人年满80周岁。", color = ledgerMuted, style = MaterialTheme.typography.bodySmall)
            // When this toggle is hidden, the panel leaves any existing `critical` value in
            // `settings` as it is.
            if (settings.supportsCritical) {
                Row(
                    Modifier.fillMaxWidth().heightIn(min = 48.dp).toggleable(
                        value = settings.critical,
                        role = Role.Checkbox,
                        onValueChange = { onChange(settings.copy(critical = it)) },
                    ),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Checkbox(settings.critical, null)
                    Text("危重患者加收（适用于插管/喉罩或支气管内麻醉）", style = MaterialTheme.typography.bodyMedium)
                }
            }
            // The same applies to `combinedSpinalEpidural` when `supportsCombined` is false.
            if (settings.supportsCombined) {
                Row(
                    Modifier.fillMaxWidth().heightIn(min = 48.dp).toggleable(
                        value = settings.combinedSpinalEpidural,
                        role = Role.Checkbox,
                        onValueChange = { onChange(settings.copy(combinedSpinalEpidural = it)) },
                    ),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Checkbox(settings.combinedSpinalEpidural, null)
                    Text("腰麻硬膜外联合阻滞加收", style = MaterialTheme.typography.bodyMedium)
                }
            }
            // The extra billable hours beyond two come from `extraBillableHoursAfterTwo`. The
            // panel only formats that result and does not round anything itself.
            Text(
                "本次麻醉${formatAnesthesiaDuration(durationHours)}，超过2小时部分按0.5小时进位：${formatQuantity(extraBillableHoursAfterTwo(durationHours))}小时。",
                color = ledgerMuted,
                style = MaterialTheme.typography.bodySmall,
            )
            HorizontalDivider()
            Text("费用明细", style = MaterialTheme.typography.labelLarge)
            // Each line shows unit price × quantity × percent, with the stored amount on the
            // right.
            anesthesia.forEach { item ->
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.Start) {
                        Text(item.item.name, style = MaterialTheme.typography.bodyMedium)
                        Text("${formatMoney(item.item.unitPriceCents)} × ${formatQuantity(item.quantity)}${item.item.unit} × ${item.billingPercent}%", color = ledgerMuted, style = MaterialTheme.typography.bodySmall)
                    }
                    Text(formatMoney(item.amountCents), fontWeight = FontWeight.Medium)
                }
            }
            // Reset sends a freshly constructed default settings object, so every choice falls
            // back to whatever that constructor holds.
            TextButton(onClick = { onChange(AnesthesiaBillingSettings()) }) { Text("重置麻醉费用设置") }
        } else {
            // Until a primary method is chosen, no other setting or breakdown is shown.
            Text("选择主麻醉后，可添加副麻醉及适用的加收项。", color = ledgerMuted)
        }
    }
}
