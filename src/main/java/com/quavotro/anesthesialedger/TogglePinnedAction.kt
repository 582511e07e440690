/*
 * Binds one template to the pin-toggle callback as a no-argument action, and each call passes that
 * template on.
 */
package com.quavotro.anesthesialedger

import com.quavotro.anesthesialedger.model.PackageTemplate

internal class TogglePinnedAction(
    private val onTogglePinned: (PackageTemplate) -> Unit,
    private val template: PackageTemplate,
) : () -> Unit {
    override fun invoke() = onTogglePinned(template)
}
