/*
 * Draws a centered Material 3 top app bar on every destination except Home, using the paper
 * background and primary text colours. The title and navigation icon come from
 * ledgerAppTopBarTitle and ledgerAppTopBarNavigation, and each is given the destination state
 * holder. The opt-in is needed because CenterAlignedTopAppBar is marked experimental in Material
 * 3.
 */
package com.quavotro.anesthesialedger

import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue

import com.quavotro.anesthesialedger.ui.theme.ledgerPaper
import com.quavotro.anesthesialedger.ui.theme.textPrimary

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun LedgerAppTopBarSlot(
    destinationState: MutableState<AppDestination>,
) {
    // Reading the state recomposes this slot whenever the destination changes.
    val destination by destinationState
    // The home screen has no top bar.
    if (destination != AppDestination.Home) {
        CenterAlignedTopAppBar(
            title = ledgerAppTopBarTitle(destinationState),
            navigationIcon = ledgerAppTopBarNavigation(destinationState),
            colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
                containerColor = ledgerPaper, titleContentColor = textPrimary,
            ),
        )
    }
}
