package com.quavotro.anesthesialedger

import androidx.compose.runtime.MutableState
import com.quavotro.anesthesialedger.model.PackageTemplate

// Leaves "add" mode and opens the given template for editing.
internal class ResetAndEditAction(
    private val template: PackageTemplate,
    private val adding: MutableState<Boolean>,
    private val editingTemplate: MutableState<PackageTemplate?>,
) : () -> Unit {
    /**
     * Add mode is switched off as the template is set, so both editors are never requested
     * together.
     */
    override fun invoke() {
        adding.value = false
        editingTemplate.value = template
    }
}
