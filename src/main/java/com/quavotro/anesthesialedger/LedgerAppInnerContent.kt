package com.quavotro.anesthesialedger

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.quavotro.anesthesialedger.data.BuiltInPriceCatalog
import com.quavotro.anesthesialedger.data.CaseRecordLoadIssue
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
import kotlinx.coroutines.CoroutineScope

/**
 * Collects the app's state holders and callbacks for the page body. The MutableState and map
 * parameters are written by the callbacks below. Plain values such as recentCases, billing,
 * anesthesiaHours and currentSummary are fixed when the instance is built and only change when the
 * caller builds a new one.
 */
internal class LedgerAppInnerContent(
    private val destination: MutableState<AppDestination>,
    private val recentCases: List<CaseRecord>,
    private val editingRecordId: MutableState<String?>,
    private val caseTitle: MutableState<String>,
    private val anesthesiaHoursText: MutableState<String>,
    private val inpatientNumber: MutableState<String>,
    private val department: MutableState<String>,
    private val bedNumber: MutableState<String>,
    private val selectedCategory: MutableState<CostCategory>,
    private val query: MutableState<String>,
    private val billingJson: MutableState<String>,
    private val quantities: SnapshotStateMap<String, Double>,
    private val anesthesiaMethod: String,
    private val billing: AnesthesiaBillingSettings,
    private val billingError: String?,
    private val anesthesiaHours: Double,
    private val currentSelections: List<CaseLineSelection>,
    private val currentSummary: CostSummary,
    private val context: Context,
    private val draftRecord: CaseRecord,
    private val appScope: CoroutineScope,
    private val csvImportLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val xlsxImportLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val packageTemplates: MutableState<List<PackageTemplate>>,
    private val catalog: MutableState<List<CatalogItem>>,
    private val showCaseInfoDialog: MutableState<Boolean>,
    private val packagePreviewTemplate: MutableState<PackageTemplate?>,
    private val pinGuideDismissed: MutableState<Boolean>,
    private val priceBackups: MutableState<List<PriceCatalogBackup>>,
    private val importStatus: MutableState<String?>,
    private val recordLoadIssue: MutableState<CaseRecordLoadIssue?>,
    private val recordBackupStatus: MutableState<String?>,
    private val showRecordLoadIssueDialog: MutableState<Boolean>,
    private val savedRecords: MutableState<List<CaseRecord>>,
    private val detailRecord: MutableState<CaseRecord?>,
    private val caseInfoDialogMode: MutableState<CaseInfoDialogMode?>,
    private val snackbarHostState: SnackbarHostState,
    private val showRecordBackupDialog: MutableState<Boolean>,
    private val updateScreenInitialManifest: MutableState<AppUpdateManifest?>,
    private val pdfSaveLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val pendingPdfExport: MutableState<PendingPdfExport?>,
    private val startupUpdateManifest: MutableState<AppUpdateManifest?>
) {
    // Lets an instance be called like a composable. All pages are laid out inside innerPadding.
    @Composable
    operator fun invoke(innerPadding: PaddingValues) {
        // Swiping back from the screen edge is only possible away from the home page.
        val isNestedPage = destination.value != AppDestination.Home
        Box(
            edgeSwipeBack(Modifier.fillMaxSize().padding(innerPadding), isNestedPage) { goBack(destination) }
        ) {
            // Each destination draws one page. Detail and Export need detailRecord and fall back
            // to the home page when it is null.
            when (destination.value) {
                AppDestination.Home -> {
                    // Only templates with no compatibility issue against the current catalog are
                    // offered on the home page. The filter runs again on every recomposition, so
                    // editing the catalog changes this list right away.
                    val matchingPackages =
                        packageTemplates.value.filter { template ->
                            template.packageCompatibilityIssue(catalog.value) == null
                        }
                    HomeScreen(
                        recentCases,
                        matchingPackages,
                        catalog.value,
                        {
                            beginDefaultNewCase(
                                editingRecordId,
                                caseTitle,
                                anesthesiaHoursText,
                                inpatientNumber,
                                department,
                                bedNumber,
                                selectedCategory,
                                query,
                                quantities,
                                billingJson,
                                showCaseInfoDialog,
                                destination
                            )
                        },
                        { destination.value = AppDestination.Records },
                        { destination.value = AppDestination.Packages },
                        { destination.value = AppDestination.More },
                        { packagePreviewTemplate.value = it }
                    )
                }

                AppDestination.NewCase -> {
                    // Reading each state's value here during composition makes this branch
                    // recompose when any of them changes.
                    val currentTitle = caseTitle.value
                    val currentInpatient = inpatientNumber.value
                    val currentDepartment = department.value
                    val currentBed = bedNumber.value
                    val currentCategory = selectedCategory.value
                    val currentQuery = query.value
                    val newCatalog = catalog.value
                    // The screen is in edit mode exactly when a saved record's id is held; a new
                    // case keeps this null.
                    val isEditingSavedRecord = editingRecordId.value != null
                    val pinGuideVisible = !pinGuideDismissed.value
                    NewCaseScreen(
                        currentTitle,
                        anesthesiaMethod,
                        billing,
                        { setBilling(billingJson, it) },
                        billingError,
                        anesthesiaHours,
                        currentInpatient,
                        currentDepartment,
                        currentBed,
                        { caseTitle.value = it },
                        {},
                        { anesthesiaHoursText.value = it },
                        { inpatientNumber.value = it },
                        { department.value = it },
                        { bedNumber.value = it },
                        currentCategory,
                        { selectedCategory.value = it },
                        currentQuery,
                        { query.value = it },
                        newCatalog,
                        quantities,
                        currentSelections,
                        currentSummary,
                        isEditingSavedRecord,
                        { item, quantity ->
                            if (quantity <= 0.0) {
                                // A quantity of zero or below removes the item's key rather than
                                // storing the value. The map therefore holds only positive
                                // quantities, and a negative value from the caller clears the line
                                // just as zero does.
                                quantities.remove(item.id)
                            } else {
                                // Setting a quantity replaces any earlier quantity for the same
                                // item id instead of adding to it.
                                quantities[item.id] = quantity
                            }
                        },
                        { item ->
                            val targetPinned = !item.pinned
                            val nextCatalog = catalog.value.setCatalogItemPinned(item.id, targetPinned)
                            // A pin toggle keeps the same set of items and passes pruneDraft =
                            // false, so draft quantities are left as they are. The other catalog
                            // changes here use replaceCatalog's default for pruning.
                            replaceCatalog(
                                context,
                                catalog,
                                priceBackups,
                                quantities,
                                billingJson,
                                importStatus,
                                nextCatalog,
                                buildString {
                                    // The message follows targetPinned, the state after the
                                    // toggle, not item.pinned.
                                    if (targetPinned) {
                                        append("已置顶：")
                                        append(item.name)
                                    } else {
                                        append("已取消置顶：")
                                        append(item.name)
                                    }
                                },
                                pruneDraft = false
                            )
                        },
                        {
                            saveCurrentRecord(
                                billingError,
                                currentSelections,
                                context,
                                draftRecord,
                                recordLoadIssue,
                                recordBackupStatus,
                                showRecordLoadIssueDialog,
                                editingRecordId,
                                savedRecords,
                                detailRecord
                            )
                        },
                        {
                            // A billing error blocks the preview and shows its text in a long
                            // toast. Otherwise the unsaved draftRecord is shown on the detail
                            // page, and it is never written to savedRecords here.
                            if (billingError == null) {
                                detailRecord.value = draftRecord
                                destination.value = AppDestination.Detail
                            } else {
                                Toast.makeText(context, billingError, Toast.LENGTH_LONG).show()
                            }
                        },
                        { requestEditCaseInfo(caseInfoDialogMode, showCaseInfoDialog) },
                        { category ->
                            clearDraftQuantities(quantities, context, billingJson, catalog, category)
                        },
                        { name ->
                            savePackageFromDraft(
                                context,
                                billing,
                                anesthesiaMethod,
                                anesthesiaHours,
                                quantities,
                                catalog,
                                packageTemplates,
                                name
                            )
                        },
                        pinGuideVisible,
                        {
                            // The guard keeps repeated dismiss taps from writing the preference
                            // again once it is already recorded.
                            if (!pinGuideDismissed.value) {
                                UiPreferenceStore.dismissPinGuide(context)
                                pinGuideDismissed.value = true
                            }
                        }
                    )
                }

                AppDestination.Records -> {
                    RecordsScreen(
                        savedRecords.value,
                        catalog.value,
                        { record ->
                            openRecord(detailRecord, destination, record)
                        },
                        { record ->
                            deleteSavedRecord(
                                appScope,
                                recordLoadIssue,
                                recordBackupStatus,
                                showRecordLoadIssueDialog,
                                savedRecords,
                                detailRecord,
                                editingRecordId,
                                context,
                                snackbarHostState,
                                record
                            )
                        }
                    )
                }

                AppDestination.Packages -> {
                    PackageTemplateScreen(
                        packageTemplates.value,
                        catalog.value,
                        { template ->
                            upsertPackageTemplate(context, packageTemplates, template)
                        },
                        { template ->
                            deletePackageTemplate(
                                context,
                                appScope,
                                packageTemplates,
                                snackbarHostState,
                                template
                            )
                        },
                        { template ->
                            togglePackagePinned(context, packageTemplates, template)
                        },
                        { template ->
                            applyPackageTemplate(
                                context,
                                quantities,
                                catalog,
                                billingJson,
                                anesthesiaHoursText,
                                selectedCategory,
                                query,
                                destination,
                                template
                            )
                        }
                    )
                }

                AppDestination.More -> {
                    MoreScreen(
                        { destination.value = AppDestination.Help },
                        { destination.value = AppDestination.Update },
                        { destination.value = AppDestination.Packages },
                        { destination.value = AppDestination.Prices },
                        { showRecordBackupDialog.value = true }
                    )
                }

                AppDestination.Help -> {
                    HelpScreen()
                }

                AppDestination.Update -> {
                    AppUpdateScreen(updateScreenInitialManifest.value)
                }

                AppDestination.Prices -> {
                    PriceManagerScreen(
                        catalog.value,
                        importStatus.value,
                        priceBackups.value,
                        { csvImportLauncher.launch("text/*") },
                        {
                            // This is the standard MIME type for .xlsx workbooks, so the picker
                            // offers spreadsheet files only.
                            xlsxImportLauncher.launch(
                                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
                            )
                        },
                        {
                            PriceCatalogStore.reset(context)
                            // The store is reset before the built-in items are installed. persist
                            // = false then keeps replaceCatalog from writing this list again on
                            // top of the reset.
                            replaceCatalog(
                                context,
                                catalog,
                                priceBackups,
                                quantities,
                                billingJson,
                                importStatus,
                                BuiltInPriceCatalog.items,
                                "已恢复内置 示例医院本部确认目录（2026-09-15）：71 项",
                                persist = false
                            )
                        },
                        { backup ->
                            replaceCatalog(
                                context,
                                catalog,
                                priceBackups,
                                quantities,
                                billingJson,
                                importStatus,
                                backup.items,
                                "已恢复备份：" + formatDateTime(backup.createdAt),
                                backupLabel = "恢复备份前自动备份"
                            )
                        },
                        { item ->
                            val nextCatalog = catalog.value + item
                            replaceCatalog(
                                context,
                                catalog,
                                priceBackups,
                                quantities,
                                billingJson,
                                importStatus,
                                nextCatalog,
                                "已手动新增：" + item.name
                            )
                        },
                        { item ->
                            // Items that may not be pinned in the ledger are saved unpinned.
                            val savedItem = if (!item.canBePinnedInLedger()) item.copy(pinned = false) else item
                            // savedItem, not item, is passed on and named in the status text, so
                            // the forced unpinned state is what gets stored.
                            val replaced = catalog.value.replaceCatalogItemById(savedItem)
                            replaceCatalog(
                                context,
                                catalog,
                                priceBackups,
                                quantities,
                                billingJson,
                                importStatus,
                                replaced,
                                "已更新：" + savedItem.name
                            )
                        },
                        { item, enabled ->
                            val replaced = catalog.value.setCatalogItemEnabled(item.id, enabled)
                            replaceCatalog(
                                context,
                                catalog,
                                priceBackups,
                                quantities,
                                billingJson,
                                importStatus,
                                replaced,
                                if (enabled) "已启用：" + item.name else "已停用：" + item.name
                            )
                        }
                    )
                }

                AppDestination.Detail -> {
                    // Reading the value once into a local lets the null check smart-cast. The
                    // export and copy lambdas then also capture this same record even if
                    // detailRecord changes later.
                    val currentRecord = detailRecord.value
                    if (currentRecord != null) {
                        CaseDetailScreen(
                            currentRecord,
                            {
                                // Export reads detailRecord again on its own page, so it shows the
                                // same record as this detail view.
                                destination.value = AppDestination.Export
                            },
                            {
                                copyRecordToDraft(
                                    context,
                                    quantities,
                                    catalog,
                                    billingJson,
                                    editingRecordId,
                                    caseTitle,
                                    anesthesiaHoursText,
                                    inpatientNumber,
                                    department,
                                    bedNumber,
                                    selectedCategory,
                                    query,
                                    destination,
                                    currentRecord
                                )
                            }
                        )
                    } else {
                        // Without a selected record the home page is shown instead.
                        val matchingPackages =
                            packageTemplates.value.filter { template ->
                                template.packageCompatibilityIssue(catalog.value) == null
                            }
                        // Same home page as the Home branch, with the package list filtered the
                        // same way.
                        HomeScreen(
                            recentCases,
                            matchingPackages,
                            catalog.value,
                            {
                                beginDefaultNewCase(
                                    editingRecordId,
                                    caseTitle,
                                    anesthesiaHoursText,
                                    inpatientNumber,
                                    department,
                                    bedNumber,
                                    selectedCategory,
                                    query,
                                    quantities,
                                    billingJson,
                                    showCaseInfoDialog,
                                    destination
                                )
                            },
                            {
                                destination.value = AppDestination.Records
                            },
                            {
                                destination.value = AppDestination.Packages
                            },
                            {
                                destination.value = AppDestination.More
                            },
                            {
                                packagePreviewTemplate.value = it
                            }
                        )
                    }
                }

                AppDestination.Export -> {
                    // The record is read once, so the PDF save and the image share both use the
                    // record that was checked for null.
                    val exportRecord = detailRecord.value
                    if (exportRecord != null) {
                        ExportPreviewScreen(
                            exportRecord,
                            { template ->
                                saveRecordPdf(pdfSaveLauncher, pendingPdfExport, exportRecord, template)
                            },
                            { template ->
                                shareRecordImage(context, exportRecord, template)
                            }
                        )
                    } else {
                        // Without a selected record the home page is shown instead.
                        val matchingPackages =
                            packageTemplates.value.filter { template ->
                                template.packageCompatibilityIssue(catalog.value) == null
                            }
                        // Same home page as the Home branch, with the package list filtered the
                        // same way.
                        HomeScreen(
                            recentCases,
                            matchingPackages,
                            catalog.value,
                            {
                                beginDefaultNewCase(
                                    editingRecordId,
                                    caseTitle,
                                    anesthesiaHoursText,
                                    inpatientNumber,
                                    department,
                                    bedNumber,
                                    selectedCategory,
                                    query,
                                    quantities,
                                    billingJson,
                                    showCaseInfoDialog,
                                    destination
                                )
                            },
                            {
                                destination.value = AppDestination.Records
                            },
                            {
                                destination.value = AppDestination.Packages
                            },
                            {
                                destination.value = AppDestination.More
                            },
                            {
                                packagePreviewTemplate.value = it
                            }
                        )
                    }
                }
            }
            // The prompt is placed after the when inside the Box. It is drawn over whichever
            // destination is showing, pinned to the bottom center with a 16 dp margin.
            val manifest = startupUpdateManifest.value
            if (manifest != null) {
                StartupUpdatePrompt(
                    manifest,
                    Modifier.align(Alignment.BottomCenter).padding(16.dp),
                    {
                        // The captured manifest is passed on, so postponing acts on the manifest
                        // that was shown and not on a later value of startupUpdateManifest.
                        postponeStartupUpdate(context, startupUpdateManifest, manifest)
                    },
                    {
                        openStartupUpdate(
                            updateScreenInitialManifest,
                            startupUpdateManifest,
                            destination,
                            manifest
                        )
                    }
                )
            }
        }
    }
}
