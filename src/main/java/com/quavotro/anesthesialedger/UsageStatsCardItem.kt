package com.quavotro.anesthesialedger

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedCard
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.unit.dp

import com.quavotro.anesthesialedger.model.CatalogCategoryGroup
import com.quavotro.anesthesialedger.model.CostCategory
import com.quavotro.anesthesialedger.model.UsageSortMode
import com.quavotro.anesthesialedger.ui.theme.clinicalLine
import com.quavotro.anesthesialedger.ui.theme.clinicalSurface

import java.time.LocalDate

/**
 * Holds no state of its own: the caller owns the MutableState values and the expanded-category
 * map, and the same objects go to UsageStatsColumnContent, so picker, query, sort and selection
 * changes write straight back to the caller's state.
 */
internal class UsageStatsCardItem(
    private val recordsInRange: Int,
    private val showDateControls: Boolean,
    private val fixedRangeLabel: String?,
    private val startDate: LocalDate,
    private val endDate: LocalDate,
    private val candidateGroups: List<CatalogCategoryGroup>,
    private val pickingStart: MutableState<Boolean>,
    private val pickingEnd: MutableState<Boolean>,
    private val query: MutableState<String>,
    private val sortMode: MutableState<UsageSortMode>,
    private val selectedIds: MutableState<Set<String>>,
    private val expandedCategories: SnapshotStateMap<CostCategory, Boolean>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        OutlinedCard(
            shape = RoundedCornerShape(8.dp),
            colors = CardDefaults.outlinedCardColors(containerColor = clinicalSurface),
            border = BorderStroke(1.dp, clinicalLine),
        ) {
            // Every argument passes through unchanged; any new field on UsageStatsColumnContent must
            // be added here too.
            UsageStatsColumnContent(
                recordsInRange = recordsInRange,
                showDateControls = showDateControls,
                fixedRangeLabel = fixedRangeLabel,
                startDate = startDate,
                endDate = endDate,
                candidateGroups = candidateGroups,
                pickingStart = pickingStart,
                pickingEnd = pickingEnd,
                query = query,
                sortMode = sortMode,
                selectedIds = selectedIds,
                expandedCategories = expandedCategories,
            )
        }
    }
}
