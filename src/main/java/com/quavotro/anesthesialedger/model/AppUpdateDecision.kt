/*
 * Update-check result: an available manifest, a no-update message, or a rejection reason.
 */
package com.quavotro.anesthesialedger.model

sealed class AppUpdateDecision {
    data class Available(val manifest: AppUpdateManifest) : AppUpdateDecision()
    data class NoUpdate(val message: String) : AppUpdateDecision()
    data class Rejected(val reason: String) : AppUpdateDecision()
}
