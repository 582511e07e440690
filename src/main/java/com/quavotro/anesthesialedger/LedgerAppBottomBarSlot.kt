package com.quavotro.anesthesialedger

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember

/**
 * Bottom navigation; picking NewCase opens the ledger via enterLedgerDirectly, which also gets the
 * case title, hours and dialog state.
 */
@Composable
internal fun LedgerAppBottomBarSlot(
    caseTitleDelegate: MutableState<String>,
    anesthesiaHoursTextDelegate: MutableState<String>,
    destinationDelegate: MutableState<AppDestination>,
    showCaseInfoDialogDelegate: MutableState<Boolean>,
) {
    val destination by destinationDelegate
    // The callback is remembered so the bar receives a stable lambda across recompositions.
    LedgerBottomBar(
        selectedDestination = destination,
        onDestinationSelected = remember(
            caseTitleDelegate,
            anesthesiaHoursTextDelegate,
            destinationDelegate,
        ) {
            { next: AppDestination ->
                // Starting a new case goes straight into the ledger.
                if (next == AppDestination.NewCase) {
                    enterLedgerDirectly(
                        caseTitle = caseTitleDelegate,
                        anesthesiaHoursText = anesthesiaHoursTextDelegate,
                        showCaseInfoDialog = showCaseInfoDialogDelegate,
                        destination = destinationDelegate,
                    )
                } else {
                    // Every other destination is applied as is.
                    destinationDelegate.value = next
                }
            }
        },
    )
}
