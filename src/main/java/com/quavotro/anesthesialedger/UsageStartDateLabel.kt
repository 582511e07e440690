/*
 * Shows the start date inside a row as a prefixed short-date label.
 */
package com.quavotro.anesthesialedger

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.quavotro.anesthesialedger.model.formatShortDate

import java.time.LocalDate

internal class UsageStartDateLabel(
    private val startDate: LocalDate?,
) {

    @Composable
    operator fun invoke(scope: RowScope) {
        // startDate must be non-null here, or composing this label throws.
        Text("\u5f00\u59cb " + formatShortDate(startDate!!))
    }
}
