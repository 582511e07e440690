/*
 * Places a SnackbarHost that displays whatever snackbars are posted to the given
 * SnackbarHostState.
 */
package com.quavotro.anesthesialedger

import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable

@Composable
internal fun LedgerAppSnackbarSlot(
    snackbarHostState: SnackbarHostState,
) {
    SnackbarHost(snackbarHostState)
}
