/*
 * Renders the editor for a new template inside a lazy list and leaves add mode when the card is
 * dismissed or saved. The caller owns the shared adding flag, and this item only ever sets it to
 * false.
 */
package com.quavotro.anesthesialedger

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.quavotro.anesthesialedger.model.CatalogItem
import com.quavotro.anesthesialedger.model.PackageTemplate

// List item that shows an empty editor card for creating a new package template.
internal class AddPackageEditorItem(
    private val catalog: List<CatalogItem>,
    private val onSaveTemplate: (PackageTemplate) -> Unit,
    private val adding: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
    ) {
        val finish = remember { { adding.value = false } }
        // Keyed on onSaveTemplate so a replaced callback is picked up; the template is saved
        // before add mode is left.
        val onSave = remember(onSaveTemplate) {
            { template: PackageTemplate -> onSaveTemplate(template); adding.value = false }
        }
        // Passes no template and no delete action, unlike the edit item.
        PackageEditorCard(
            template = null,
            catalog = catalog,
            onDismiss = finish,
            onSave = onSave,
            onDelete = null,
        )
    }
}
