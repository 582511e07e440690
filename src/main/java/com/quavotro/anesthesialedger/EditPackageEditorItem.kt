/*
 * Renders the editor card for one existing template inside a lazy list. Saving, deleting and
 * dismissing each set the caller's editingTemplate state back to null, which closes the editor.
 * Save and delete first pass their template to the caller's callbacks.
 */
package com.quavotro.anesthesialedger

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.quavotro.anesthesialedger.model.CatalogItem
import com.quavotro.anesthesialedger.model.PackageTemplate

// List item that shows the editor card for an existing package template.
internal class EditPackageEditorItem(
    private val template: PackageTemplate,
    private val catalog: List<CatalogItem>,
    private val onSaveTemplate: (PackageTemplate) -> Unit,
    private val onDeleteTemplate: (PackageTemplate) -> Unit,
    private val editingTemplate: MutableState<PackageTemplate?>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
    ) {
        val finish = remember { { editingTemplate.value = null } }
        // Saves the updated template that the card hands back, not the stored one, and then closes
        // the editor.
        val onSave = remember(onSaveTemplate) {
            { updated: PackageTemplate -> onSaveTemplate(updated); editingTemplate.value = null }
        }
        // Also keyed on template, so delete targets the template this item currently holds.
        val onDelete = remember(onDeleteTemplate, template) {
            { onDeleteTemplate(template); editingTemplate.value = null }
        }
        PackageEditorCard(
            template = template,
            catalog = catalog,
            onDismiss = finish,
            onSave = onSave,
            onDelete = onDelete,
        )
    }
}
