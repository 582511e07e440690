/*
 * Draws one page for the current destination, or the home page when Detail or Export has no
 * selectedRecord, and lays an optional startup update prompt over it. Plain fields and their
 * change handlers pass straight through to the screens. Catalog edits on the new-case and price
 * pages follow one path: build a complete replacement list, build a status text, then call
 * onReplaceCatalog with that list and the flags for storing, backup note and draft reset. The
 * Detail and Export pages read selectedRecord once into a local, so every action on the page uses
 * the record that passed the null check. Nothing here holds state of its own; each value is read
 * fresh on every recomposition.
 */
package com.quavotro.anesthesialedger

import android.widget.Toast
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.quavotro.anesthesialedger.data.BuiltInPriceCatalog
import com.quavotro.anesthesialedger.data.CaseRecordLoadIssue
import com.quavotro.anesthesialedger.data.ExportTemplate
import com.quavotro.anesthesialedger.data.PriceCatalogStore
import com.quavotro.anesthesialedger.data.UiPreferenceStore
import com.quavotro.anesthesialedger.model.AnesthesiaBillingSettings
import com.quavotro.anesthesialedger.model.AppUpdateManifest
import com.quavotro.anesthesialedger.model.CaseLineSelection
import com.quavotro.anesthesialedger.model.CaseRecord
import com.quavotro.anesthesialedger.model.CatalogItem
import com.quavotro.anesthesialedger.model.CostCategory
import com.quavotro.anesthesialedger.model.CostSummary
import com.quavotro.anesthesialedger.model.PackageTemplate
import com.quavotro.anesthesialedger.model.PriceCatalogBackup
import com.quavotro.anesthesialedger.model.canBePinnedInLedger
import com.quavotro.anesthesialedger.model.packageCompatibilityIssue
import com.quavotro.anesthesialedger.model.replaceCatalogItemById
import com.quavotro.anesthesialedger.model.setCatalogItemEnabled
import com.quavotro.anesthesialedger.model.setCatalogItemPinned

/**
 * The page body of LedgerApp. LedgerApp owns every state holder; this draws the page for the
 * current destination and reports each action back through the callbacks.
 */
@Composable
internal fun LedgerAppContent(
    destination: AppDestination,
    contentPadding: PaddingValues,
    modifier: Modifier,
    records: List<CaseRecord>,
    catalog: List<CatalogItem>,
    packageTemplates: List<PackageTemplate>,
    priceBackups: List<PriceCatalogBackup>,
    priceCatalogStatus: String?,
    pinGuideDismissed: Boolean,
    selectedRecord: CaseRecord?,
    currentCaseId: String?,
    caseTitle: String,
    query: String,
    anesthesiaMethodLabel: String,
    anesthesiaBilling: AnesthesiaBillingSettings,
    anesthesiaHours: String,
    anesthesiaHoursValue: Double,
    patientName: String,
    department: String,
    bedNo: String,
    selectedCostCategory: CostCategory,
    inpatientNo: String,
    quantities: SnapshotStateMap<String, Double>,
    selectionError: String?,
    lines: List<CaseLineSelection>,
    summary: CostSummary,
    draftRecord: CaseRecord,
    recordLoadIssue: CaseRecordLoadIssue?,
    recordBackupStatus: String?,
    updateManifest: AppUpdateManifest?,
    startupUpdateManifest: AppUpdateManifest?,
    onDestinationChange: (AppDestination) -> Unit,
    onSelectedCostCategoryChange: (CostCategory) -> Unit,
    onInpatientNoChange: (String) -> Unit,
    onCaseTitleChange: (String) -> Unit,
    onQueryChange: (String) -> Unit,
    onAnesthesiaHoursChange: (String) -> Unit,
    onPatientNameChange: (String) -> Unit,
    onDepartmentChange: (String) -> Unit,
    onBedNoChange: (String) -> Unit,
    onAnesthesiaBillingChange: (AnesthesiaBillingSettings) -> Unit,
    onQuantityChange: (String, Double) -> Unit,
    onClearDraft: (CostCategory?) -> Unit,
    onSaveRecord: () -> Unit,
    onOpenRecord: (CaseRecord) -> Unit,
    onDeleteRecord: (CaseRecord) -> Unit,
    onCopyRecordToDraft: (CaseRecord) -> Unit,
    onRequestNewCase: () -> Unit,
    onBeginDefaultNewCase: () -> Unit,
    onRequestEditCaseInfo: () -> Unit,
    onPreviewPackage: (PackageTemplate) -> Unit,
    onApplyPackage: (PackageTemplate) -> Unit,
    onSavePackage: (String) -> Unit,
    onUpsertPackage: (PackageTemplate) -> Unit,
    onDeletePackage: (PackageTemplate) -> Unit,
    onTogglePackagePinned: (PackageTemplate) -> Unit,
    onPinGuideDismissedChange: (Boolean) -> Unit,
    // items, status, saveToStore, backupNote, resetDraft: LedgerApp's replaceCatalog.
    onReplaceCatalog: (List<CatalogItem>, String, Boolean, String?, Boolean) -> Unit,
    onImportCsv: () -> Unit,
    onImportXlsx: () -> Unit,
    onSaveRecordPdf: (CaseRecord, ExportTemplate) -> Unit,
    onShareRecordImage: (CaseRecord, ExportTemplate) -> Unit,
    onOpenRecordBackup: () -> Unit,
    onOpenStartupUpdate: (AppUpdateManifest) -> Unit,
    onPostponeStartupUpdate: (AppUpdateManifest) -> Unit,
    onBack: () -> Unit,
) {
    // The context serves the preview toast, the pin-guide preference write and the price store
    // reset below. recentCases holds at most five records, or all of them when fewer are saved,
    // and is empty when records is empty. sortedByDescending is stable, so records with equal
    // dates keep their order from records.
    val context = LocalContext.current
    // Home lists the newest saved records first.
    val recentCases = records.sortedByDescending { it.date }.take(5)
    // Swiping back from the screen edge is only possible away from the home page.
    Box(
        modifier.fillMaxSize().padding(contentPadding)
    ) {
        // Each destination draws one page. Detail and Export need selectedRecord and fall back
        // to the home page when it is null.
        when (destination) {
            AppDestination.Home -> {
                // Only templates with no compatibility issue against the current catalog are
                // offered on the home page. The filter runs again on every recomposition, so
                // editing the catalog changes this list right away.
                val matchingPackages =
                    packageTemplates.filter { template ->
                        template.packageCompatibilityIssue(catalog) == null
                    }
                // The callbacks here lead, in order, to onBeginDefaultNewCase, the Records,
                // Packages and More pages, and onPreviewPackage with the tapped template.
                HomeScreen(
                    recentCases,
                    matchingPackages,
                    catalog,
                    {
                        onBeginDefaultNewCase()
                    },
                    { onDestinationChange(AppDestination.Records) },
                    { onDestinationChange(AppDestination.Packages) },
                    { onDestinationChange(AppDestination.More) },
                    { onPreviewPackage(it) }
                )
            }

            // Most arguments pass through unchanged. Only the pin toggle, the preview and the
            // pin-guide dismissal add logic of their own here.
            AppDestination.NewCase -> {
                // The screen is in edit mode exactly when a saved record's id is held; a new
                // case keeps this null.
                val isEditingSavedRecord = currentCaseId != null
                // Once pinGuideDismissed is true the guide stays hidden on every later
                // composition, for as long as LedgerApp keeps the flag.
                val pinGuideVisible = !pinGuideDismissed
                NewCaseScreen(
                    caseTitle,
                    anesthesiaMethodLabel,
                    anesthesiaBilling,
                    onAnesthesiaBillingChange,
                    selectionError,
                    anesthesiaHoursValue,
                    inpatientNo,
                    department,
                    bedNo,
                    onCaseTitleChange,
                    {},
                    onAnesthesiaHoursChange,
                    onInpatientNoChange,
                    onDepartmentChange,
                    onBedNoChange,
                    selectedCostCategory,
                    onSelectedCostCategoryChange,
                    query,
                    onQueryChange,
                    catalog,
                    quantities,
                    lines,
                    summary,
                    isEditingSavedRecord,
                    { item, quantity ->
                        // LedgerApp removes the item's key for a quantity of zero or below, and
                        // otherwise replaces any earlier quantity for the same item id.
                        onQuantityChange(item.id, quantity)
                    },
                    { item ->
                        val targetPinned = !item.pinned
                        // nextCatalog takes the place of catalog in the replaceCatalog call below.
                        val nextCatalog = catalog.setCatalogItemPinned(item.id, targetPinned)
                        // A pin toggle keeps the same set of items and passes resetDraft =
                        // false, so draft quantities are left as they are. The other catalog
                        // changes here use replaceCatalog's default for pruning.
                        val status = buildString {
                                // The message follows targetPinned, the state after the
                                // toggle, not item.pinned.
                                if (targetPinned) {
                                    append("已置顶：")
                                    append(item.name)
                                } else {
                                    append("已取消置顶：")
                                    append(item.name)
                                }
                            }
                        // Arguments are the new list, the status, saveToStore = true, the same
                        // status text as the backup note, and resetDraft = false.
                        onReplaceCatalog(nextCatalog, status, true, status, false)
                    },
                    {
                        // Saving is handed to LedgerApp without checking selectionError here. Only
                        // the preview action below checks it.
                        onSaveRecord()
                    },
                    {
                        // A billing error blocks the preview and shows its text in a long
                        // toast. Otherwise the unsaved draftRecord is shown on the detail
                        // page, and it is never written to records here.
                        if (selectionError == null) {
                            // The draft goes through the same onOpenRecord callback that the
                            // Records page uses for saved records.
                            onOpenRecord(draftRecord)
                        } else {
                            // The toast uses the context read at the top of the function.
                            Toast.makeText(context, selectionError, Toast.LENGTH_LONG).show()
                        }
                    },
                    onRequestEditCaseInfo,
                    { category -> onClearDraft(category) },
                    onSavePackage,
                    pinGuideVisible,
                    {
                        // The guard keeps repeated dismiss taps from writing the preference
                        // again once it is already recorded.
                        if (!pinGuideDismissed) {
                            // The store write keeps the dismissal beyond this composition. The
                            // callback then flips LedgerApp's flag, so pinGuideVisible turns false
                            // on the next recomposition.
                            UiPreferenceStore.dismissPinGuide(context)
                            onPinGuideDismissedChange(true)
                        }
                    }
                )
            }

            // Unlike recentCases, the Records page gets the full records list in its original
            // order.
            AppDestination.Records -> {
                RecordsScreen(
                    records,
                    catalog,
                    onOpenRecord,
                    onDeleteRecord
                )
            }

            // This page lists every template, including those that the Home filter drops for
            // compatibility issues with the catalog.
            AppDestination.Packages -> {
                PackageTemplateScreen(
                    packageTemplates,
                    catalog,
                    onUpsertPackage,
                    onDeletePackage,
                    onTogglePackagePinned,
                    onApplyPackage
                )
            }

            AppDestination.More -> {
                // The first four actions open Help, Update, Packages and Prices. Packages can be
                // reached from both Home and More. The last action is passed straight to
                // onOpenRecordBackup.
                MoreScreen(
                    { onDestinationChange(AppDestination.Help) },
                    { onDestinationChange(AppDestination.Update) },
                    { onDestinationChange(AppDestination.Packages) },
                    { onDestinationChange(AppDestination.Prices) },
                    onOpenRecordBackup
                )
            }

            AppDestination.Help -> {
                HelpScreen()
            }

            // updateManifest is passed on even when it is null.
            AppDestination.Update -> {
                AppUpdateScreen(updateManifest)
            }

            // Every catalog change on this page passes resetDraft = true, unlike the pin toggle on
            // the new-case page. Each lambda builds the full replacement list before calling
            // onReplaceCatalog.
            AppDestination.Prices -> {
                PriceManagerScreen(
                    catalog,
                    priceCatalogStatus,
                    priceBackups,
                    // LedgerApp's xlsx launcher asks for the standard MIME type for .xlsx
                    // workbooks, so the picker offers spreadsheet files only.
                    onImportCsv,
                    onImportXlsx,
                    {
                        PriceCatalogStore.reset(context)
                        // The store is reset before the built-in items are installed. persist
                        // = false then keeps replaceCatalog from writing this list again on
                        // top of the reset.
                        val status = "已恢复内置 示例医院本部确认目录（2026-09-15）：71 项"
                        // The backup note is the same status text, and resetDraft = true clears or
                        // prunes the draft against the built-in list.
                        onReplaceCatalog(BuiltInPriceCatalog.items, status, false, status, true)
                    },
                    { backup ->
                        onReplaceCatalog(backup.items, "已恢复备份：" + formatDateTime(backup.createdAt), true, "恢复备份前自动备份", true)
                    },
                    { item ->
                        val nextCatalog = catalog + item
                        // catalog + item returns a new list with the item appended last. The
                        // catalog list passed in is not changed.
                        val status = "已手动新增：" + item.name
                        onReplaceCatalog(nextCatalog, status, true, status, true)
                    },
                    { item ->
                        // Items that may not be pinned in the ledger are saved unpinned.
                        val savedItem = if (!item.canBePinnedInLedger()) item.copy(pinned = false) else item
                        // savedItem, not item, is passed on and named in the status text, so
                        // the forced unpinned state is what gets stored.
                        val replaced = catalog.replaceCatalogItemById(savedItem)
                        val status = "已更新：" + savedItem.name
                        onReplaceCatalog(replaced, status, true, status, true)
                    },
                    { item, enabled ->
                        val replaced = catalog.setCatalogItemEnabled(item.id, enabled)
                        // For example, enabled = false on an item gives the 已停用 prefix followed by
                        // the item's name.
                        val status = if (enabled) "已启用：" + item.name else "已停用：" + item.name
                        onReplaceCatalog(replaced, status, true, status, true)
                    }
                )
            }

            AppDestination.Detail -> {
                // Reading the value once into a local lets the null check smart-cast. The
                // export and copy lambdas then also capture this same record even if
                // selectedRecord changes later.
                val currentRecord = selectedRecord
                if (currentRecord != null) {
                    // The arguments are the record, the action that opens the Export page, and the
                    // action that copies this record into the draft.
                    CaseDetailScreen(
                        currentRecord,
                        {
                            // Export reads selectedRecord again on its own page, so it shows the
                            // same record as this detail view.
                            onDestinationChange(AppDestination.Export)
                        },
                        {
                            // The record captured at composition is copied, not a later value of
                            // selectedRecord.
                            onCopyRecordToDraft(currentRecord)
                        }
                    )
                } else {
                    // Without a selected record the home page is shown instead.
                    val matchingPackages =
                        packageTemplates.filter { template ->
                            template.packageCompatibilityIssue(catalog) == null
                        }
                    // Same home page as the Home branch, with the package list filtered the
                    // same way.
                    HomeScreen(
                        recentCases,
                        matchingPackages,
                        catalog,
                        {
                            onBeginDefaultNewCase()
                        },
                        {
                            onDestinationChange(AppDestination.Records)
                        },
                        {
                            onDestinationChange(AppDestination.Packages)
                        },
                        {
                            onDestinationChange(AppDestination.More)
                        },
                        {
                            onPreviewPackage(it)
                        }
                    )
                }
            }

            AppDestination.Export -> {
                // The record is read once, so the PDF save and the image share both use the
                // record that was checked for null.
                val exportRecord = selectedRecord
                if (exportRecord != null) {
                    // The template that the user picks on the preview screen is passed along with
                    // the captured record to both export callbacks.
                    ExportPreviewScreen(
                        exportRecord,
                        { template ->
                            onSaveRecordPdf(exportRecord, template)
                        },
                        { template ->
                            onShareRecordImage(exportRecord, template)
                        }
                    )
                } else {
                    // Without a selected record the home page is shown instead.
                    val matchingPackages =
                        packageTemplates.filter { template ->
                            template.packageCompatibilityIssue(catalog) == null
                        }
                    // Same home page as the Home branch, with the package list filtered the
                    // same way.
                    HomeScreen(
                        recentCases,
                        matchingPackages,
                        catalog,
                        {
                            onBeginDefaultNewCase()
                        },
                        {
                            onDestinationChange(AppDestination.Records)
                        },
                        {
                            onDestinationChange(AppDestination.Packages)
                        },
                        {
                            onDestinationChange(AppDestination.More)
                        },
                        {
                            onPreviewPackage(it)
                        }
                    )
                }
            }
        }
        // The prompt is placed after the when inside the Box. It is drawn over whichever
        // destination is showing, pinned to the bottom center with a 16 dp margin.
        val manifest = startupUpdateManifest
        // A null startupUpdateManifest means no prompt is drawn. The page underneath is unaffected
        // either way.
        if (manifest != null) {
            // align comes from the Box scope. Placement then takes effect before the padding, so
            // the 16 dp margin sits inside the aligned slot.
            StartupUpdatePrompt(
                manifest,
                Modifier.align(Alignment.BottomCenter).padding(16.dp),
                {
                    // The captured manifest is passed on, so postponing acts on the manifest
                    // that was shown and not on a later value of startupUpdateManifest.
                    onPostponeStartupUpdate(manifest)
                },
                {
                    // Opening uses the same captured manifest as postponing, so both actions refer
                    // to the prompt as it was shown.
                    onOpenStartupUpdate(manifest)
                }
            )
        }
    }
}
