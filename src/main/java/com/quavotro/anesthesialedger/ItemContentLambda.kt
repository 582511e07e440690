/*
 * Builds the content for one position of a lazy list of templates. Each row gets three no-argument
 * actions tied to its template. They are remembered, so the same action objects survive
 * recomposition until the template or a callback changes. The edit action clears the adding flag
 * before it sets editingTemplate.
 */
package com.quavotro.anesthesialedger

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.quavotro.anesthesialedger.model.CatalogItem
import com.quavotro.anesthesialedger.model.PackageTemplate

// Renders one template row of the list, with edit, pin and apply actions.
class ItemContentLambda(
    private val items: List<PackageTemplate>,
    private val catalog: List<CatalogItem>,
    private val onTogglePinned: (PackageTemplate) -> Unit,
    private val onApplyTemplate: (PackageTemplate) -> Unit,
    private val adding: MutableState<Boolean>,
    private val editingTemplate: MutableState<PackageTemplate?>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // index must lie within items, or this throws.
        val template = items[index]
        // Keyed only on template, so adding and editingTemplate stay as captured when this
        // template was first composed.
        val onEdit = remember(template) { ResetAndEditAction(template, adding, editingTemplate) }
        val onToggle = remember(onTogglePinned, template) { TogglePinnedAction(onTogglePinned, template) }
        val onApply = remember(onApplyTemplate, template) { ApplyTemplateAction(onApplyTemplate, template) }
        PackageTemplateRow(
            template = template,
            catalog = catalog,
            onEdit = onEdit,
            onTogglePinned = onToggle,
            onApply = onApply,
        )
    }
}
