/*
 * Shows a long snackbar with an undo action after a package template is deleted. If undo is
 * tapped, it puts the template back into the list state and saves the list through
 * PackageTemplateStore. The function suspends until the snackbar is acted on or dismissed, so it
 * must run in a coroutine.
 */
package com.quavotro.anesthesialedger

import android.content.Context

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.runtime.MutableState

import com.quavotro.anesthesialedger.data.PackageTemplateStore
import com.quavotro.anesthesialedger.model.PackageTemplate

internal suspend fun ledgerAppDeletePackageTemplate(
    snackbarHostState: SnackbarHostState,
    template: PackageTemplate,
    previousIndex: Int,
    context: Context,
    packageTemplatesState: MutableState<List<PackageTemplate>>,
) {
    // Dismissing any visible snackbar first lets this one appear at once instead of waiting in the
    // queue.
    snackbarHostState.currentSnackbarData?.dismiss()
    val result = snackbarHostState.showSnackbar(
        message = "已删除套餐：${template.name}",
        actionLabel = "撤销",
        withDismissAction = true,
        duration = SnackbarDuration.Long,
    )
    // Undo puts the template back at its former position.
    if (result == SnackbarResult.ActionPerformed) {
        val updated = packageTemplatesState.value
            .filterNot { it.id == template.id }
            .toMutableList()
        // coerceIn clamps the old index to the current list size; with previousIndex 5 and 3
        // templates left, the template is appended at index 3.
        updated.add(previousIndex.coerceIn(0, updated.size), template)
        packageTemplatesState.value = updated
        PackageTemplateStore.save(context, updated)
    }
}
