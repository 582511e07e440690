/*
 * Renders the ledger bottom bar with the current destination selected and routes its selections.
 * Choosing NewCase hands the case title, anesthesia hours, case-info dialog flag and destination
 * holders to enterLedgerDirectly. Any other choice only writes the chosen destination into
 * destinationState.
 */
package com.quavotro.anesthesialedger

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember

@Composable
internal fun LedgerAppBottomBarSlot(
    caseTitleState: MutableState<String>,
    anesthesiaHoursTextState: MutableState<String>,
    destinationState: MutableState<AppDestination>,
    showCaseInfoDialogState: MutableState<Boolean>,
) {
    val destination by destinationState
    LedgerBottomBar(
        selectedDestination = destination,
        onDestinationSelected = remember(
            caseTitleState,
            anesthesiaHoursTextState,
            destinationState,
        ) {
            { next: AppDestination ->
                // Starting a new case goes straight into the ledger.
                if (next == AppDestination.NewCase) {
                    enterLedgerDirectly(
                        caseTitle = caseTitleState,
                        anesthesiaHoursText = anesthesiaHoursTextState,
                        showCaseInfoDialog = showCaseInfoDialogState,
                        destination = destinationState,
                    )
                } else {
                    destinationState.value = next
                }
            }
        },
    )
}
