/*
 * Shows one help-manual section, picked by index from items, as a lazy-list row whose expanded
 * flag lives in a caller-owned snapshot map keyed by section title.
 */
package com.quavotro.anesthesialedger

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap

internal class HelpScreenSectionItem(
    private val items: List<HelpManualSection>,
    private val expandedSections: SnapshotStateMap<String, Boolean>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val section = items[index]
        // Sections without a stored state start collapsed, except the quick-start one
        val expanded = expandedSections[section.title] ?: (section.title == "快速开始")
        // The lambda writes the negation of the flag read during this composition, and keying
        // remember on expanded rebuilds it after each flip, so it never writes a stale value.
        val onToggle =
            remember(section, expanded) { { expandedSections[section.title] = !expanded } }
        HelpSectionCard(section = section, expanded = expanded, onToggle = onToggle)
    }
}
