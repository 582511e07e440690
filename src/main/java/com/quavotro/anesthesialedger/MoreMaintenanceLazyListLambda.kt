package com.quavotro.anesthesialedger

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

/**
 * Bundles every value the maintenance list needs so one object can be passed wherever a
 * LazyListScope receiver function is expected.
 */
class MoreMaintenanceLazyListLambda(
    val items: List<OptionItem>,
    val groups: List<Pair<String, List<OptionItem>>>,
    val title: String,
    val onBack: () -> Unit,
    val onRefresh: () -> Unit,
    val onDismiss: () -> Unit,
    val manifestUrl: MutableState<String>,
    val status: MutableState<String>,
    val busy: MutableState<Boolean>,
    val onManifestChange: (String) -> Unit,
    val onCheck: () -> Unit,
    val progress: MutableState<Int>,
    val onSelect: (OptionItem) -> Unit,
    val labels: Map<String, String>,
    val content: (title: String, action: () -> Unit) -> Unit,
) : (LazyListScope) -> Unit {
    /**
     * scope follows named arguments, which Kotlin accepts only in its declared position, so it
     * must remain lazyListContent's final parameter.
     */
    override fun invoke(scope: LazyListScope) = lazyListContent(
        items = items,
        groups = groups,
        title = title,
        onBack = onBack,
        onRefresh = onRefresh,
        onDismiss = onDismiss,
        manifestUrl = manifestUrl,
        status = status,
        busy = busy,
        onManifestChange = onManifestChange,
        onCheck = onCheck,
        progress = progress,
        onSelect = onSelect,
        labels = labels,
        content = content,
        scope,
    )
}
