/*
 * Builds the toolbar above the self-pay list, with a search field, an add button, category filter
 * chips and a count line with a restore action. The caller owns the state in MutableState objects,
 * and this composable writes to them directly. Typing, picking a category or pressing add
 * therefore changes the caller's state and recomposes there. Restoring built-in data is left
 * entirely to the onRestoreBuiltIn callback.
 */
package com.quavotro.anesthesialedger

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.quavotro.anesthesialedger.model.CostCategory
import com.quavotro.anesthesialedger.model.SelfPayItem
import com.quavotro.anesthesialedger.ui.theme.clinicalTeal
import com.quavotro.anesthesialedger.ui.theme.textSecondary

@Composable
internal fun SelfPayToolbar(
    queryInput: MutableState<String>,
    adding: MutableState<Boolean>,
    editingItem: MutableState<SelfPayItem?>,
    editorScrollRequest: MutableState<Int>,
    selectedCategory: MutableState<CostCategory>,
    counts: Map<CostCategory, Int>,
    itemCount: Int,
    filteredCount: Int,
    onRestoreBuiltIn: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The field takes the row width left after the fixed 56dp add button, and its 56dp
            // height matches the button so the two line up.
            CompactSearchField(
                value = queryInput.value,
                onValueChange = { queryInput.value = it },
                placeholder = "搜索药品或项目",
                modifier = Modifier
                    .weight(1f)
                    .height(56.dp),
            )
            // Enters add mode and drops any item being edited. editorScrollRequest is a counter
            // rather than a flag, so each press yields a new value (0, 1, 2…) that an observer can
            // react to even when adding was already true.
            Button(
                onClick = {
                    adding.value = true
                    editingItem.value = null
                    editorScrollRequest.value += 1
                },
                modifier = Modifier.size(56.dp),
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(containerColor = clinicalTeal),
                contentPadding = PaddingValues(0.dp),
            ) {
                Text("＋", fontWeight = FontWeight.Bold)
            }
        }
        // totalCount is the full item count, while counts holds per-category numbers; choosing a
        // chip writes straight into selectedCategory.
        SelfPayFilterRow(
            selectedCategory = selectedCategory.value,
            counts = counts,
            totalCount = itemCount,
            onCategorySelected = { selectedCategory.value = it },
        )
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // filteredCount is shown as given, and the weight pushes the restore button to the
            // row's end.
            Text(
                text = "当前 $filteredCount 项",
                modifier = Modifier.weight(1f),
                color = textSecondary,
                style = MaterialTheme.typography.bodyMedium,
            )
            TextButton(onClick = onRestoreBuiltIn) {
                Text("恢复内置数据")
            }
        }
    }
}
