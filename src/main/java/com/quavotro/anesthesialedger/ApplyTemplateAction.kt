/*
 * Binds one template to the apply callback, giving a row a no-argument action that forwards it.
 */
package com.quavotro.anesthesialedger

import com.quavotro.anesthesialedger.model.PackageTemplate

internal class ApplyTemplateAction(
    private val onApplyTemplate: (PackageTemplate) -> Unit,
    private val template: PackageTemplate,
) : () -> Unit {
    override fun invoke() = onApplyTemplate(template)
}
