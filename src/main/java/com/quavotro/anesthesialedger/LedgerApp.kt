/*
 * Runs the whole ledger screen from one composable that owns every piece of app state: the price
 * catalog, saved case records, package templates, price backups, navigation destination and the
 * current draft (quantity map, billing settings held as JSON text, hours text and case fields).
 * Derived values flow one way: the catalog, quantities, hours and billing build the selected
 * lines, these build the summary, and all of them build the draft record that the content screen
 * shows. Local handler functions change that state and write through the matching stores; record
 * writes are refused while a record-load issue is pending. The top-level helpers handle back
 * navigation, snapshot restore, the edge-swipe gesture and the bottom bar, and get the shared
 * MutableState holders passed to them.
 */
package com.quavotro.anesthesialedger

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import com.quavotro.anesthesialedger.data.AnesthesiaBillingJson
import com.quavotro.anesthesialedger.data.AppUpdateStore
import com.quavotro.anesthesialedger.data.BuiltInPriceCatalog
import com.quavotro.anesthesialedger.data.CaseRecordLoadIssue
import com.quavotro.anesthesialedger.data.CaseRecordLoadIssueKind
import com.quavotro.anesthesialedger.data.CaseRecordStore
import com.quavotro.anesthesialedger.data.ExportTemplate
import com.quavotro.anesthesialedger.data.PackageTemplateStore
import com.quavotro.anesthesialedger.data.PriceCatalogBackupStore
import com.quavotro.anesthesialedger.data.PriceCatalogImporter
import com.quavotro.anesthesialedger.data.PriceCatalogStore
import com.quavotro.anesthesialedger.data.RecordExporter
import com.quavotro.anesthesialedger.data.UiPreferenceStore
import com.quavotro.anesthesialedger.model.AnesthesiaBillingSettings
import com.quavotro.anesthesialedger.model.AnesthesiaMethodKind
import com.quavotro.anesthesialedger.model.AppUpdateManifest
import com.quavotro.anesthesialedger.model.CaseRecord
import com.quavotro.anesthesialedger.model.CatalogItem
import com.quavotro.anesthesialedger.model.CostCategory
import com.quavotro.anesthesialedger.model.LedgerCalculator
import com.quavotro.anesthesialedger.model.PackageTemplate
import com.quavotro.anesthesialedger.model.buildCaseSelections
import com.quavotro.anesthesialedger.model.buildDraftCaseRecord
import com.quavotro.anesthesialedger.model.buildPackageLines
import com.quavotro.anesthesialedger.model.clearQuantitiesForCategory
import com.quavotro.anesthesialedger.model.deleteCaseRecordById
import com.quavotro.anesthesialedger.model.normalizeAnesthesiaHoursText
import com.quavotro.anesthesialedger.model.normalizeAnesthesiaMethod
import com.quavotro.anesthesialedger.model.normalizeCaseTitle
import com.quavotro.anesthesialedger.model.packageCompatibilityIssue
import com.quavotro.anesthesialedger.model.parseAnesthesiaMethodKinds
import com.quavotro.anesthesialedger.model.selectableAnesthesiaMethodKinds
import com.quavotro.anesthesialedger.ui.theme.AnesthesiaLedgerTheme
import com.quavotro.anesthesialedger.ui.theme.clinicalBackground
import com.quavotro.anesthesialedger.ui.theme.ledgerPaper
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import org.json.JSONObject
import kotlinx.coroutines.launch

/**
 * Version name as a plain string; APP_VERSION_CODE below is its integer counterpart.
 */
const val APP_VERSION_NAME = "0.5.48"

const val APP_VERSION_CODE = 62

/**
 * Separates a catalog id from its quantity in each saved entry. Restore splits on the last tab, so
 * "med-1\t2.5" gives id "med-1" and quantity 2.5, and an id that itself contains a tab still
 * parses.
 */
private const val QuantitySaveSeparator = "\t"

/**
 * Saves the destination by enum name. A stored name that no longer matches any entry restores as
 * Home instead of throwing.
 */
private val AppDestinationSaver: Saver<AppDestination, String> = Saver(
    save = { it.name },
    restore = { runCatching { AppDestination.valueOf(it) }.getOrDefault(AppDestination.Home) },
)

/**
 * Same scheme as the destination saver; an unknown stored name falls back to Medication.
 */
private val CostCategorySaver: Saver<CostCategory, String> = Saver(
    save = { it.name },
    restore = { runCatching { CostCategory.valueOf(it) }.getOrDefault(CostCategory.Medication) },
)

/**
 * Flattens the quantity map into an ArrayList of strings, a type rememberSaveable can put in a
 * Bundle, and rebuilds a SnapshotStateMap on restore so later edits still trigger recomposition.
 */
private val QuantityMapSaver: Saver<SnapshotStateMap<String, Double>, ArrayList<String>> = Saver(
    save = { quantities ->
        ArrayList(quantities.map { (id, quantity) -> "$id$QuantitySaveSeparator$quantity" })
    },
    restore = { saved ->
        mutableStateMapOf<String, Double>().apply {
            // Each entry is parsed on its own, so one malformed entry is skipped and the others
            // still restore.
            saved.forEach { entry ->
                val separator = entry.lastIndexOf(QuantitySaveSeparator)
                // lastIndexOf is -1 when there is no tab and 0 when the id part is empty; both
                // cases are dropped.
                if (separator <= 0) return@forEach
                val id = entry.substring(0, separator)
                // The text after the tab is what Double.toString wrote on save, such as "2.5", so
                // it parses back to the same value; anything else gives null.
                val quantity = entry.substring(separator + 1).toDoubleOrNull()
                // Only a non-blank id with a positive quantity is restored, the same rule
                // onQuantityChange keeps by removing zero and negative quantities.
                if (id.isNotBlank() && quantity != null && quantity > 0.0) {
                    this[id] = quantity
                }
            }
        }
    },
)

/**
 * User-facing help text, grouped as sections with a title, a one-line summary and item paragraphs.
 * It is display data only: no code in this file reads it for billing, and changing the wording
 * changes no calculation here.
 */
val HelpManualSections = listOf(
    HelpManualSection(
        title = "快速开始",
        summary = "进入记账，选项目，再保存。",
        items = listOf(
            "底部“记账”进入当前草稿。新草稿默认时长120分钟，主麻醉方式需自行选择。",
            "药品在“药品”中选择；耗材、监测和连续镇痛在“耗材/项目”中选择；主副麻醉、年龄和加收在“麻醉项目”中设置。",
            "麻醉时长统一在“麻醉项目”按分钟填写。顶部整行显示麻醉方式，名称过长时自动滚动。",
            "顶部编辑按钮可修改手术名称和科室。新记账不录入患者姓名、住院号或床号。",
            "选完后核对合计及费用明细，点击“保存记录”。已保存记录可在“日历”中查看。",
        ),
    ),
    HelpManualSection(
        title = "主副麻醉与加收",
        summary = "主麻醉100%，常规副麻醉50%。",
        items = listOf(
            "主麻醉只选一项，副麻醉可以多选。常规副麻醉的基础费及适用的年龄、危重、腰硬联合加收按50%计费。",
            "仅主麻醉计算适用的普通延时费和年龄延时加收；所有副麻醉均不收这两项延时费。",
            "儿童未满7周岁，老人年满80周岁，以手术当天与生日判断，选择对应年龄组。",
            "危重加收适用于插管或喉罩全麻、支气管内麻醉；腰麻硬膜外联合阻滞加收适用于椎管内麻醉。",
            "切换麻醉方式后，不适用的加收会自动清除。药品、耗材、监测及连续镇痛不参与主副麻醉折扣。",
        ),
    ),
    HelpManualSection(
        title = "时长怎么填",
        summary = "超过2小时的部分，按0.5小时进位。",
        items = listOf(
            "填写麻醉总时长，不是只填超时部分。例如2小时20分钟填140，延时按0.5小时计算；2小时31分钟填151，延时按1小时计算。",
            "未超过2小时不产生延时费。仅支持延时收费的主麻醉方式计算延时，适用的年龄延时加收同时计算。",
            "核对示例：80岁患者插管全麻3小时，1700＋510＋340＋102＝2652元；同时危重再加510元，为3162元。",
            "上述2652元主麻醉另加常规副神经阻滞，增加（413＋82）×50%＝247.50元，共2899.50元。",
        ),
    ),
    HelpManualSection(
        title = "术后镇痛",
        summary = "神经阻滞用途与连续镇痛分别选择。",
        items = listOf(
            "全麻作为主麻醉并勾选副神经阻滞后，可以选择“术中联合·50%”或“术后镇痛·100%”。",
            "“术后镇痛·100%”适用于手术结束后、出手术室前实施的镇痛神经阻滞，收413元基础费及适用的82元年龄加收。",
            "同一次神经阻滞只能选择一种用途；切换用途会替换费用，不重复记账。",
            "连续镇痛在“耗材/项目”中选择，71元/日，默认2日；按实际天数调整。",
        ),
    ),
    HelpManualSection(
        title = "项目、数量与保存",
        summary = "用分类和搜索选项目，数量可以直接修改。",
        items = listOf(
            "药品和耗材/项目可以按名称或规格搜索。点击未选项目的名称或规格可添加，已选项目可点左侧勾选取消。",
            "点“＋”“－”调整数量，点数量文字可以直接输入。注意计价单位：益君宁为5.35元/mL、默认10mL；脑电传感器为210元/套、默认1套。",
            "长按药品或耗材/项目行，可以置顶或取消置顶；麻醉项目不参与置顶。",
            "顶部“清除”可以清空全部项目或指定分类，保留手术信息。",
            "顶部合计随当前草稿变化；麻醉费用明细显示单价、数量和计费比例。保存后可查看详情，底部“更多”展开其他操作。",
        ),
    ),
    HelpManualSection(
        title = "套餐、日历与导出",
        summary = "常用组合存套餐，已保存记录在日历复核。",
        items = listOf(
            "记账页底部“更多”展开后，可把当前组合保存为套餐。套餐包含主副麻醉设置、神经阻滞用途、时长、项目和数量。",
            "首页或套餐管理中可预览、套用套餐；管理页可搜索、编辑、置顶和删除。旧版套餐需先编辑核对，再使用。",
            "套餐套用时使用当前目录价格；已保存手术记录保留原费用明细，不随目录更新自动重算。",
            "“日历”可按日期或月份复核记录，“统计”显示已保存记录的项目数量、金额及涉及台数，不包含未保存草稿。",
            "详情页可进入导出，选择“收据版”或“表格版”，保存PDF或分享图片。",
        ),
    ),
    HelpManualSection(
        title = "价格与记录备份",
        summary = "在“维护”中管理价格和备份。",
        items = listOf(
            "“价格管理”可新增、编辑、导入或恢复内置目录。项目右侧开关控制是否在记账页及搜索结果中显示。",
            "修改目录前会保留价格备份，最多20版；可以从价格管理恢复。",
            "“记录备份与恢复”可以导出完整记录，或从JSON文件恢复。备份文件是明文，请妥善保管；导入前核对替换提示。",
            "日常记录保存在本机，卸载App可能清除数据，重要记录请先导出备份。记录损坏时可按提示恢复最近有效快照。",
        ),
    ),
    HelpManualSection(
        title = "版本更新",
        summary = "联网检查，有新版时提示安装。",
        items = listOf(
            "App启动后会检查更新；也可从“维护 → 版本更新”手动检查。选择“暂不更新”后，同一版本当天不再提醒。",
            "下载完成后App会校验安装包，再打开系统安装界面。按Android提示确认安装；如提示安装权限，按系统引导允许后继续。",
            "更新时直接覆盖安装，无需先卸载。升级后可再次检查，确认显示“当前已经是最新版本”。",
        ),
    ),
    HelpManualSection(
        title = "本版变化",
        summary = "0.5.48 · 使用说明与维护入口整理。",
        items = listOf(
            "使用说明已按当前目录、主副麻醉、延时和术后镇痛规则重新整理。",
            "暂时隐藏自付比例功能，保留已有数据。",
            "沿用上一版的整行麻醉方式、超长滚动及统一时长输入；计费规则保持不变。",
        ),
    ),
)

/**
 * Parses a stored method string, keeps only kinds that are selectable and falls back to General
 * when none remain, so the result is never empty. For example, a value that parses only to
 * non-selectable kinds returns {General}.
 */
fun selectableMethodSet(value: String): Set<AnesthesiaMethodKind> {
    val methods = parseAnesthesiaMethodKinds(value)
        .filter { it in selectableAnesthesiaMethodKinds }
        .ifEmpty { listOf(AnesthesiaMethodKind.General) }
    // Turning the list into a set drops any kind parsed more than once.
    return methods.toSet()
}

/**
 * Adds or removes one method kind but never empties the selection.
 */
fun toggleMethodSelection(
    selected: Set<AnesthesiaMethodKind>,
    kind: AnesthesiaMethodKind,
): Set<AnesthesiaMethodKind> {
    return if (kind in selected) {
        // Removing the last selected kind is refused: toggling General in {General} returns
        // {General} unchanged, while toggling it in {General, X} returns {X}.
        if (selected.size == 1) selected else selected - kind
    } else {
        selected + kind
    }
}

/**
 * Returns the selected kinds in the fixed order of selectableAnesthesiaMethodKinds, not the set's
 * iteration order. Selected kinds outside that list are dropped, and an empty result becomes
 * [General].
 */
fun orderedSelectableMethods(selected: Set<AnesthesiaMethodKind>): List<AnesthesiaMethodKind> {
    return selectableAnesthesiaMethodKinds
        .filter { it in selected }
        .ifEmpty { listOf(AnesthesiaMethodKind.General) }
}

/**
 * Entry composable: applies the app theme and renders the ledger inside it.
 */
@Composable
fun AnesthesiaLedgerRoot() {
    AnesthesiaLedgerTheme {
        LedgerApp()
    }
}

/**
 * Single owner of all app state. Each handler below mutates state first and then persists through
 * the store involved, and the content screen gets only values and callbacks.
 */
@Composable
private fun LedgerApp() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    // Loaded once per composition entry. Records, the load issue and the dialog flag below all
    // start from this one result, so they agree on whether the store was damaged.
    val initialRecordLoadResult = remember {
        CaseRecordStore.loadResult(context)
    }
    // The catalog is read from its store once and changes only through replaceCatalog.
    var catalog by remember { mutableStateOf(PriceCatalogStore.load(context)) }
    // The holders that the top bar, bottom bar and load-issue dialog slots write are kept as named
    // MutableStates and handed to them.
    val recordsState = remember { mutableStateOf(initialRecordLoadResult.records) }
    var records by recordsState
    val recordLoadIssueState = remember { mutableStateOf(initialRecordLoadResult.issue) }
    var recordLoadIssue by recordLoadIssueState
    // The load-issue dialog opens at start exactly when the load reported an issue.
    val showRecordLoadIssueDialogState = remember { mutableStateOf(initialRecordLoadResult.issue != null) }
    var showRecordLoadIssueDialog by showRecordLoadIssueDialogState
    val showRecordBackupDialogState = remember { mutableStateOf(false) }
    var showRecordBackupDialog by showRecordBackupDialogState
    // Holds records decoded from an imported backup until the user confirms; while it is non-null
    // the replace-all dialog is shown.
    var pendingRecordSnapshot by remember { mutableStateOf<List<CaseRecord>?>(null) }
    val recordBackupStatusState = remember { mutableStateOf("可导出当前记录，或从有效 JSON 恢复。") }
    var recordBackupStatus by recordBackupStatusState
    var pinGuideDismissed by remember { mutableStateOf(UiPreferenceStore.isPinGuideDismissed(context)) }
    val packageTemplatesState = remember { mutableStateOf(PackageTemplateStore.load(context)) }
    var packageTemplates by packageTemplatesState
    var packagePreview by remember { mutableStateOf<PackageTemplate?>(null) }
    // The current backup list; createBackup takes it and returns the new list that replaces it.
    var priceBackups by remember { mutableStateOf(PriceCatalogBackupStore.load(context)) }
    // Saved through AppDestinationSaver, so the screen survives activity recreation. State kept
    // with plain remember, such as catalog and records, is reloaded from the stores instead.
    val destinationState = rememberSaveable(stateSaver = AppDestinationSaver) { mutableStateOf(AppDestination.Home) }
    var destination by destinationState
    // Starts the draft on the Medication tab, as beginNewCase does again for each new draft.
    var selectedCostCategory by rememberSaveable(stateSaver = CostCategorySaver) { mutableStateOf(CostCategory.Medication) }
    var inpatientNo by rememberSaveable { mutableStateOf("") }
    val caseTitleState = rememberSaveable { mutableStateOf("") }
    var caseTitle by caseTitleState
    var query by rememberSaveable { mutableStateOf("") }
    // Billing settings live as JSON text because rememberSaveable can store a String; "{}" stands
    // for empty settings.
    var anesthesiaBillingJson by rememberSaveable { mutableStateOf("{}") }
    // Decoded only when the JSON text changes. A decode that returns null falls back to default
    // settings, so the draft always has a settings object.
    val anesthesiaBilling = remember(anesthesiaBillingJson) {
        AnesthesiaBillingJson.decode(JSONObject(anesthesiaBillingJson)) ?: AnesthesiaBillingSettings()
    }
    // Recomputed on every composition from the decoded settings; it feeds the draft record and the
    // case dialog.
    val anesthesiaMethodLabel = anesthesiaBilling.displayLabel()
    // Raw text as typed; the number used in calculations is anesthesiaHoursValue below.
    val anesthesiaHoursState = rememberSaveable { mutableStateOf("2") }
    var anesthesiaHours by anesthesiaHoursState
    var patientName by rememberSaveable { mutableStateOf("") }
    var department by rememberSaveable { mutableStateOf("") }
    var bedNo by rememberSaveable { mutableStateOf("") }
    // Null means the draft has not been saved. The first save stores the generated id here, so
    // later saves upsert the same record instead of adding a new one.
    var currentCaseId by rememberSaveable { mutableStateOf<String?>(null) }
    // Carries the record and template from saveRecordPdf across the document picker to the picker
    // callback.
    var pendingPdfExport by remember { mutableStateOf<PendingPdfExport?>(null) }
    val showCaseInfoDialogState = remember { mutableStateOf(false) }
    var showCaseInfoDialog by showCaseInfoDialogState
    var caseInfoDialogMode by remember { mutableStateOf(CaseInfoDialogMode.New) }
    // Status line for price management, replaced by each import, import failure or catalog
    // replacement.
    var priceCatalogStatus by remember {
        mutableStateOf(
            "内置 示例医院确认目录（2026-09-15）：71 项，跳过 ${BuiltInPriceCatalog.skippedRows.size} 行",
        )
    }
    // Set by the startup check; while non-null an update prompt is pending and an extra
    // BackHandler is active. updateManifest is the manifest the Update screen works with.
    var startupUpdateManifest by remember { mutableStateOf<AppUpdateManifest?>(null) }
    var updateManifest by remember { mutableStateOf<AppUpdateManifest?>(null) }
    // Text that does not parse falls back to 2.0 and negative numbers clamp to 0.0: "abc" gives
    // 2.0, "-1" gives 0.0, "3.5" gives 3.5.
    val anesthesiaHoursValue = anesthesiaHours.toDoubleOrNull()?.coerceAtLeast(0.0) ?: 2.0
    // Catalog id to quantity for every selected item. Being a SnapshotStateMap, every put or
    // remove recomposes, and it survives recreation through QuantityMapSaver.
    val quantities = rememberSaveable(saver = QuantityMapSaver) { mutableStateMapOf<String, Double>() }
    // Starts at the first loaded record or null; not saveable, so it resets to the first record
    // after recreation.
    val selectedRecordState = remember { mutableStateOf(records.firstOrNull()) }
    var selectedRecord by selectedRecordState

    // The only way billing changes: it writes the JSON text, which makes the remembered decode
    // above produce the new settings.
    fun setBilling(settings: AnesthesiaBillingSettings) {
        anesthesiaBillingJson = AnesthesiaBillingJson.encode(settings).toString()
    }

    // Clears both halves of the draft selection: anesthesia billing settings and item quantities.
    fun resetQuantities() {
        setBilling(AnesthesiaBillingSettings())
        quantities.clear()
    }

    // A null category clears every category, including the anesthesia billing settings.
    fun clearDraftQuantities(category: CostCategory?) {
        if (category == null || category == CostCategory.Anesthesia) {
            setBilling(AnesthesiaBillingSettings())
        }
        // Counted before clearing so the toast can report how many entries went, e.g. 5 before and
        // 2 remaining gives "3".
        val before = quantities.size
        // Works on a plain copy and then refills the same state map, so every holder of the map
        // sees the result without a new map being assigned.
        val remaining = clearQuantitiesForCategory(quantities.toMap(), catalog, category)
        quantities.clear()
        quantities.putAll(remaining)
        val cleared = before - remaining.size
        val label = category?.label ?: "全部"
        val message = if (cleared > 0) {
            "已清除 $label $cleared 项"
        } else {
            "没有可清除的 $label 项目"
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    // An empty catalog produces no backup.
    fun createPriceBackup(note: String) {
        if (catalog.isNotEmpty()) {
            priceBackups = PriceCatalogBackupStore.createBackup(context, priceBackups, catalog, note)
        }
    }

    // Swaps in a new catalog. Order: back up the old catalog, assign the new one, optionally reset
    // the draft, set the status, optionally persist. A null backupNote skips the backup and
    // saveToStore = false leaves the stored catalog as it was.
    fun replaceCatalog(
        items: List<CatalogItem>,
        status: String,
        saveToStore: Boolean = true,
        backupNote: String? = status,
        resetQuantitiesAfterApply: Boolean = true,
    ) {
        // Must run before the assignment below, because createPriceBackup reads the current
        // catalog and would otherwise back up the new one.
        if (backupNote != null) {
            createPriceBackup(backupNote)
        }
        catalog = items
        // By default clears billing and quantities, whose ids belong to the catalog being
        // replaced.
        if (resetQuantitiesAfterApply) {
            resetQuantities()
        }
        priceCatalogStatus = status
        if (saveToStore) {
            PriceCatalogStore.save(context, items)
        }
    }

    // CSV import. A null uri means the picker was cancelled. Reading and parsing run inside
    // runCatching, so any thrown error becomes the status text and leaves the catalog unchanged;
    // success replaces the catalog with a backup and draft reset.
    val csvImportLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        runCatching {
            // A null stream becomes an IllegalStateException through error(), which the
            // surrounding runCatching turns into a failure status.
            val bytes = context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
                ?: error("无法读取 CSV 文件")
            PriceCatalogImporter.importCsv(bytes, "CSV导入")
        }.onSuccess { imported ->
            replaceCatalog(
                items = imported.items,
                status = "${imported.sourceName}：导入 ${imported.items.size} 项，跳过 ${imported.skippedRows.size} 行",
            )
        }.onFailure {
            priceCatalogStatus = "CSV导入失败：${it.message ?: "未知错误"}"
        }
    }

    // Same flow as the CSV launcher, parsing the bytes as an XLSX workbook.
    val xlsxImportLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        runCatching {
            val bytes = context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
                ?: error("无法读取 XLSX 文件")
            PriceCatalogImporter.importXlsx(bytes, "XLSX导入")
        }.onSuccess { imported ->
            replaceCatalog(
                items = imported.items,
                status = "${imported.sourceName}：导入 ${imported.items.size} 项，跳过 ${imported.skippedRows.size} 行",
            )
        }.onFailure {
            priceCatalogStatus = "XLSX导入失败：${it.message ?: "未知错误"}"
        }
    }

    // Receives the file name suggested by launchRecordBackupExport and writes all current records
    // as UTF-8 JSON to the chosen document.
    val recordsExportLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument("application/json"),
    ) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        runCatching {
            val json = CaseRecordStore.encode(records)
            // A null output stream becomes an error, so the status reports a failure and no
            // success toast is shown.
            val stream = context.contentResolver.openOutputStream(uri) ?: error("无法写入记录备份")
            // use closes the writer, which also flushes the buffered JSON to the stream.
            stream.bufferedWriter(Charsets.UTF_8).use { it.write(json) }
        }.onSuccess {
            recordBackupStatus = "已导出 ${records.size} 条记录。"
            Toast.makeText(context, "记录备份已保存", Toast.LENGTH_SHORT).show()
        }.onFailure {
            recordBackupStatus = "导出失败：${it.message ?: "未知错误"}"
        }
    }

    // Only decodes the backup. Current records stay in place until the user confirms the replace
    // dialog that pendingRecordSnapshot opens.
    val recordsImportLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        runCatching {
            val text = context.contentResolver.openInputStream(uri)?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }
                ?: error("无法读取记录备份")
            CaseRecordStore.decode(text)
        }.onSuccess { imported ->
            pendingRecordSnapshot = imported
            // Reports the count read so the user can compare it with the current count before
            // confirming.
            recordBackupStatus = "已读取 ${imported.size} 条记录，确认后将替换当前数据。"
        }.onFailure {
            recordBackupStatus = "导入失败：${it.message ?: "文件格式不正确"}"
        }
    }

    // The stashed request is taken and cleared first, so a cancelled picker (null uri) also
    // discards it and a later picker result cannot reuse it.
    val pdfExportLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument("application/pdf"),
    ) { uri ->
        val pending = pendingPdfExport
        pendingPdfExport = null
        if (uri == null || pending == null) return@rememberLauncherForActivityResult
        runCatching {
            // The PDF is built only after a destination was chosen, so cancelling costs no
            // rendering.
            val pdfBytes = RecordExporter.createPdfBytes(pending.record, pending.template)
            context.contentResolver.openOutputStream(uri)?.use { it.write(pdfBytes) }
                ?: error("无法写入 PDF")
        }.onSuccess {
            Toast.makeText(context, "PDF 已保存", Toast.LENGTH_SHORT).show()
        }.onFailure {
            Toast.makeText(context, "PDF 保存失败：${it.message ?: "未知错误"}", Toast.LENGTH_LONG).show()
        }
    }

    // An immutable copy that serves as a remember key: any put or remove gives an unequal map and
    // rebuilds the selections. Reading the state map here also makes this composition observe it.
    val quantitySnapshot = quantities.toMap()
    // buildCaseSelections may throw; wrapping it keeps composition going and turns the exception
    // message into selectionError with an empty line list.
    val selectionResult = remember(catalog, quantitySnapshot, anesthesiaHoursValue, anesthesiaBilling) {
        runCatching {
            buildCaseSelections(
                catalog = catalog,
                quantities = quantitySnapshot,
                anesthesiaHours = anesthesiaHoursValue,
                anesthesiaBilling = anesthesiaBilling,
            )
        }
    }
    val selectionError = selectionResult.exceptionOrNull()?.message
    val selectedLines = selectionResult.getOrDefault(emptyList())
    // Recomputed only when the selected lines change.
    val summary = remember(selectedLines) { LedgerCalculator.summarize(selectedLines) }
    // Rebuilt whenever a case field, the lines or the summary change. The date is LocalDate.now()
    // at the time of each rebuild.
    val draftRecord = remember(caseTitle, anesthesiaMethodLabel, anesthesiaHoursValue, patientName, department, bedNo, selectedLines, summary) {
        buildDraftCaseRecord(
            date = LocalDate.now(),
            title = caseTitle,
            anesthesiaMethod = anesthesiaMethodLabel,
            anesthesiaHours = anesthesiaHoursValue,
            inpatientNumber = patientName,
            department = department,
            bedNumber = bedNo,
            selections = selectedLines,
            summary = summary,
            anesthesiaBilling = anesthesiaBilling,
        )
    }

    // Keyed on Unit, so the check runs once when LedgerApp enters composition; a returned manifest
    // is stored and shows the startup prompt.
    LaunchedEffect(Unit) {
        startupUpdateCheck(context) { manifest ->
            startupUpdateManifest = manifest
        }
    }

    // Only opens the dialog in New mode; the draft is reset later by beginNewCase when the dialog
    // confirms.
    fun requestNewCase() {
        caseInfoDialogMode = CaseInfoDialogMode.New
        showCaseInfoDialog = true
    }

    // Starts a fresh draft. Clearing currentCaseId makes the next save create a new record, and
    // patient name and bed number are always cleared whatever the dialog held. Billing and
    // quantities are reset before switching to the ledger screen.
    fun beginNewCase(values: CaseInfoValues) {
        currentCaseId = null
        caseTitle = normalizeCaseTitle(values.title)
        anesthesiaHours = normalizeAnesthesiaHoursText(values.anesthesiaHoursText)
        patientName = ""
        department = values.department.trim()
        bedNo = ""
        selectedCostCategory = CostCategory.Medication
        inpatientNo = ""
        query = ""
        resetQuantities()
        showCaseInfoDialog = false
        destination = AppDestination.NewCase
    }

    // Skips the dialog with default values: empty title and department, hours text "2".
    fun beginDefaultNewCase() {
        beginNewCase(CaseInfoValues("", "全身麻醉", "2", "", "", ""))
    }

    fun requestEditCaseInfo() {
        caseInfoDialogMode = CaseInfoDialogMode.Edit
        showCaseInfoDialog = true
    }

    // Changes only title, hours and department; quantities, billing and currentCaseId stay, so the
    // draft keeps its selections and its saved identity.
    fun updateCurrentCaseInfo(values: CaseInfoValues) {
        caseTitle = normalizeCaseTitle(values.title)
        anesthesiaHours = normalizeAnesthesiaHoursText(values.anesthesiaHoursText)
        patientName = ""
        department = values.department.trim()
        bedNo = ""
        showCaseInfoDialog = false
    }

    // Loads a package into the current draft.
    fun applyPackageTemplate(template: PackageTemplate) {
        val incompatibility = packageCompatibilityIssue(template, catalog)
        // An incompatible package is rejected with the reason as a toast before any state is
        // touched, so the draft stays as it was.
        if (incompatibility != null) {
            Toast.makeText(context, incompatibility, Toast.LENGTH_LONG).show()
            return
        }
        setBilling(template.anesthesiaBilling ?: AnesthesiaBillingSettings())
        // The stored hours number goes through toString and the same normalizer the dialogs use,
        // e.g. 2.0 becomes "2.0" before normalizing.
        anesthesiaHours = normalizeAnesthesiaHoursText(template.anesthesiaHours.toString())
        quantities.clear()
        // Package lines whose item id is no longer in the catalog, or whose quantity is not
        // positive, are skipped.
        val availableIds = catalog.map { it.id }.toSet()
        for (line in template.lines) {
            if (line.catalogItemId in availableIds && line.quantity > 0.0) {
                quantities[line.catalogItemId] = line.quantity
            }
        }
        selectedCostCategory = CostCategory.Medication
        inpatientNo = ""
        query = ""
        destination = AppDestination.NewCase
        Toast.makeText(context, "已套用套餐：${template.name}", Toast.LENGTH_SHORT).show()
    }

    // Recomputes selections from the live quantities instead of using selectedLines, so a build
    // error shows as a toast and stops the save.
    fun savePackageFromDraft(name: String) {
        val selections = runCatching {
            buildCaseSelections(
                catalog = catalog,
                quantities = quantities,
                anesthesiaHours = anesthesiaHoursValue,
                anesthesiaBilling = anesthesiaBilling,
            )
        }.getOrElse {
            Toast.makeText(context, it.message, Toast.LENGTH_LONG).show()
            return
        }
        // Anesthesia lines are left out; the package carries anesthesia through its
        // anesthesiaBilling field instead.
        val linesForPackage = buildPackageLines(selections.filter { it.item.category != CostCategory.Anesthesia })
        // A package is refused only when it has neither item lines nor a primary anesthesia; one
        // with just a primary anesthesia is allowed.
        if (linesForPackage.isEmpty() && anesthesiaBilling.primaryId == null) {
            Toast.makeText(context, "当前没有可保存的项目", Toast.LENGTH_SHORT).show()
            return
        }
        val now = LocalDateTime.now()
        // The id comes from the current millisecond clock and a blank name becomes a default name.
        val template = PackageTemplate(
            id = "package-${System.currentTimeMillis()}",
            name = name.trim().ifBlank { "未命名套餐" },
            anesthesiaMethod = normalizeAnesthesiaMethod(anesthesiaMethodLabel),
            anesthesiaHours = anesthesiaHoursValue,
            lines = linesForPackage,
            createdAt = now,
            updatedAt = now,
            anesthesiaBilling = anesthesiaBilling,
        )
        // Same sequence in every package handler: upsert into the list, publish it to state, then
        // write the whole list to the store.
        val updated = PackageTemplateStore.upsert(packageTemplates, template)
        packageTemplates = updated
        PackageTemplateStore.save(context, updated)
        Toast.makeText(context, "已保存套餐：${template.name}", Toast.LENGTH_SHORT).show()
    }

    fun upsertPackageTemplate(template: PackageTemplate) {
        val updated = PackageTemplateStore.upsert(packageTemplates, template)
        packageTemplates = updated
        PackageTemplateStore.save(context, updated)
    }

    // Removes and persists at once, then hands the removed template, its former index (0 when not
    // found) and the state holder to ledgerAppDeletePackageTemplate in a coroutine.
    fun deletePackageTemplate(template: PackageTemplate) {
        val index = packageTemplates.indexOfFirst { it.id == template.id }.coerceAtLeast(0)
        val remaining = packageTemplates.filter { it.id != template.id }
        packageTemplates = remaining
        PackageTemplateStore.save(context, remaining)
        scope.launch {
            ledgerAppDeletePackageTemplate(snackbarHostState, template, index, context, packageTemplatesState)
        }
    }

    // Pinning sets pinnedAt to now and unpinning clears it; updatedAt moves to now in both cases.
    fun togglePackagePinned(template: PackageTemplate) {
        val now = LocalDateTime.now()
        val updated = template.copy(
            updatedAt = now,
            pinned = !template.pinned,
            pinnedAt = if (template.pinned) null else now,
        )
        val next = PackageTemplateStore.upsert(packageTemplates, updated)
        packageTemplates = next
        PackageTemplateStore.save(context, next)
        Toast.makeText(
            context,
            (if (updated.pinned) "已置顶套餐：" else "已取消置顶：") + updated.name,
            Toast.LENGTH_SHORT,
        ).show()
    }

    // Copies a saved record into a new, unsaved draft, after two checks that the record still fits
    // the current catalog.
    fun copyRecordToDraft(record: CaseRecord) {
        val importedItems = record.lines.filter { it.item.category != CostCategory.Anesthesia }
        // A record with anesthesia lines but no billing settings cannot be rebuilt into billing
        // settings, so it is refused.
        if (record.anesthesiaBilling == null && record.lines.any { it.item.category == CostCategory.Anesthesia }) {
            Toast.makeText(context, "此记录使用旧目录，请新建记账；原记录金额保留。", Toast.LENGTH_LONG).show()
            return
        }
        // Any non-anesthesia line whose item is missing from the catalog or disabled there refuses
        // the copy; the saved record itself is not changed.
        val hasMissingItem = importedItems.any { line ->
            catalog.none { it.id == line.item.id && it.enabled }
        }
        if (hasMissingItem) {
            Toast.makeText(context, "此记录使用旧目录，请新建记账；原记录金额保留。", Toast.LENGTH_LONG).show()
            return
        }
        setBilling(record.anesthesiaBilling ?: AnesthesiaBillingSettings())
        // A null id makes the copy save as a new record instead of overwriting the source.
        currentCaseId = null
        caseTitle = normalizeCaseTitle(record.title)
        anesthesiaHours = normalizeAnesthesiaHoursText(record.anesthesiaHours.toString())
        patientName = ""
        department = record.department
        bedNo = ""
        quantities.clear()
        // All lines, including anesthesia ones, have their quantities copied when the item id
        // exists in the catalog and the quantity is positive.
        val catalogIds = catalog.map { it.id }.toSet()
        for (line in record.lines) {
            if (line.item.id in catalogIds && line.quantity > 0.0) {
                quantities[line.item.id] = line.quantity
            }
        }
        selectedCostCategory = CostCategory.Medication
        inpatientNo = ""
        query = ""
        destination = AppDestination.NewCase
        Toast.makeText(context, "已复制为新记账", Toast.LENGTH_SHORT).show()
    }

    // Selects the record and shows its detail screen.
    fun openRecord(record: CaseRecord) {
        selectedRecord = record
        destination = AppDestination.Detail
    }

    // Shares goBack's mapping with the top bar arrow, the system back button and the edge swipe.
    fun requestBackNavigation() {
        goBack(destinationState)
    }

    // Suppresses the prompt for this version code until the next epoch day and hides it now.
    fun postponeStartupUpdate(manifest: AppUpdateManifest) {
        AppUpdateStore.postponeUpdatePrompt(context, manifest.versionCode, LocalDate.now().plusDays(1).toEpochDay())
        startupUpdateManifest = null
    }

    // Moves the manifest from the startup prompt to the Update screen.
    fun openStartupUpdate(manifest: AppUpdateManifest) {
        updateManifest = manifest
        startupUpdateManifest = null
        destination = AppDestination.Update
    }

    // The suggested name carries a yyyyMMdd-HHmm timestamp, so exports made in different minutes
    // get different names.
    fun launchRecordBackupExport() {
        recordsExportLauncher.launch(
            "麻醉记账单-记录备份-${LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd-HHmm"))}.json",
        )
    }

    // Stashes the request first; the picker callback reads it back once a destination is chosen.
    fun saveRecordPdf(record: CaseRecord, template: ExportTemplate) {
        pendingPdfExport = PendingPdfExport(record, template)
        pdfExportLauncher.launch(RecordExporter.suggestedFileName(record, "pdf"))
    }

    // Renders the record as a PNG file and sends it through the system share chooser.
    fun shareRecordImage(record: CaseRecord, template: ExportTemplate) {
        runCatching {
            val file = RecordExporter.createShareImage(context, record, template)
            // FileProvider turns the file into a content uri; the authority must match a
            // FileProvider declared for this package.
            val uri = FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                file,
            )
            val intent = Intent(Intent.ACTION_SEND).apply {
                type = "image/png"
                putExtra(Intent.EXTRA_STREAM, uri)
                // Grants the receiving app read access to the content uri.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            context.startActivity(Intent.createChooser(intent, "分享记账单图片"))
        }.onFailure {
            Toast.makeText(context, "分享图片失败：${it.message ?: "未知错误"}", Toast.LENGTH_LONG).show()
        }
    }

    // Writes first and updates in-memory records only after success, so the list on screen never
    // holds changes the store lacks. Returns whether the write succeeded; on failure the message
    // is shown as a toast.
    fun persistSavedRecords(nextRecords: List<CaseRecord>): Boolean {
        val saveResult = runCatching { CaseRecordStore.save(context, nextRecords) }
        val error = saveResult.exceptionOrNull()
        return if (error == null) {
            records = nextRecords
            true
        } else {
            Toast.makeText(
                context,
                "记录保存失败：${error.message ?: "未知错误"}",
                Toast.LENGTH_LONG,
            ).show()
            false
        }
    }

    // While a load issue is pending, writes are blocked so the damaged store is not overwritten.
    fun requireHealthyRecordStore(): Boolean {
        if (recordLoadIssue == null) {
            return true
        }
        recordBackupStatus = "记录存储处于保护状态，请先恢复最近快照或导入有效备份。"
        showRecordLoadIssueDialog = true
        return false
    }

    // Saves the draft only when selections built without error and at least one line exists, and
    // only while the record store is healthy.
    fun saveCurrentRecord() {
        val error = selectionError
        if (error == null && selectedLines.isNotEmpty()) {
            if (!requireHealthyRecordStore()) {
                return
            }
            // Reuses currentCaseId when the draft was saved before, so the upsert replaces that
            // record; otherwise a millisecond-based id is made.
            val record = draftRecord.copy(
                id = currentCaseId ?: "case-${System.currentTimeMillis()}",
                note = "本地保存，不含患者姓名",
            )
            if (!persistSavedRecords(CaseRecordStore.upsert(records, record))) {
                return
            }
            // Set only after a successful write, so a failed save leaves the draft unsaved.
            currentCaseId = record.id
            selectedRecord = record
            Toast.makeText(context, "已保存记录", Toast.LENGTH_SHORT).show()
            return
        }
        // A selection error message takes precedence over the generic prompt to choose items.
        Toast.makeText(context, error ?: "请先选择收费项目", Toast.LENGTH_LONG).show()
    }

    // Deletes a record with snackbar undo. Index, selection and current-draft flags are captured
    // before deleting so undo can put them back.
    fun deleteSavedRecord(record: CaseRecord) {
        if (!requireHealthyRecordStore()) {
            return
        }
        val index = records.indexOfFirst { it.id == record.id }.coerceAtLeast(0)
        val wasSelected = selectedRecord?.id == record.id
        val wasCurrent = currentCaseId == record.id
        val next = deleteCaseRecordById(records, record.id)
        if (!persistSavedRecords(next)) {
            return
        }
        if (wasSelected) {
            // When the deleted record was selected, selection moves to the first remaining record
            // or null.
            selectedRecord = next.firstOrNull()
        }
        if (wasCurrent) {
            currentCaseId = null
        }
        // If the user taps undo and the record is not already present, it is reinserted and the
        // flags are restored only when that write succeeds.
        scope.launch {
            val result = snackbarHostState.showSnackbar(
                message = "已删除记录",
                actionLabel = "撤销",
                duration = SnackbarDuration.Short,
            )
            if (result == SnackbarResult.ActionPerformed && records.none { it.id == record.id }) {
                val restored = records.toMutableList().apply {
                    // The old index is clamped to the current size: an index of 4 with 2 records
                    // left inserts at position 2, the end.
                    add(index.coerceAtMost(size), record)
                }
                if (persistSavedRecords(restored)) {
                    if (wasSelected) {
                        selectedRecord = record
                    }
                    if (wasCurrent) {
                        currentCaseId = record.id
                    }
                }
            }
        }
    }

    // New mode opens with default values; Edit mode opens with the current draft's fields.
    if (showCaseInfoDialog) {
        val initialValues = if (caseInfoDialogMode == CaseInfoDialogMode.New) {
            CaseInfoValues("", "全身麻醉", "2", "", "", "")
        } else {
            CaseInfoValues(caseTitle, anesthesiaMethodLabel, anesthesiaHours, patientName, department, bedNo)
        }
        CaseInfoDialog(
            caseInfoDialogMode,
            initialValues,
            { showCaseInfoDialog = false },
        ) { info ->
            if (caseInfoDialogMode == CaseInfoDialogMode.New) {
                // Confirming in New mode resets the whole draft; Edit mode changes only the case
                // fields.
                beginNewCase(info)
            } else {
                updateCurrentCaseInfo(info)
            }
        }
    }

    // With a snapshot the records already came from it and confirming restores it for good;
    // without one, confirming opens the record backup dialog to import a valid JSON backup.
    if (showRecordLoadIssueDialog) {
        // Chooses both the confirm action and the explanatory text of the dialog.
        val recoveredFromSnapshot =
            recordLoadIssue?.kind == CaseRecordLoadIssueKind.CorruptPrimaryRecoveredFromSnapshot
        AlertDialog(
            onDismissRequest = { showRecordLoadIssueDialog = false },
            confirmButton = {
                LedgerAppRestoreButtonSlot(
                    recoveredFromSnapshot,
                    context,
                    recordsState,
                    selectedRecordState,
                    recordLoadIssueState,
                    showRecordLoadIssueDialogState,
                    recordBackupStatusState,
                    showRecordBackupDialogState,
                )
            },
            dismissButton = { LedgerAppDismissButtonSlot(showRecordLoadIssueDialogState) },
            title = { Text("记录读取异常") },
            text = { LedgerAppRecordIssueText(recoveredFromSnapshot, recordLoadIssueState) },
        )
    }

    // Backup dialog; whether a last-known-good snapshot exists is asked of the store on each
    // composition.
    if (showRecordBackupDialog) {
        RecordBackupDialog(
            records.size,
            CaseRecordStore.hasLastKnownGoodSnapshot(context),
            recordBackupStatus,
            { launchRecordBackupExport() },
            { recordsImportLauncher.launch("application/json") },
            {
                // Restores the last-known-good snapshot through the same shared state holders the
                // load-issue dialog uses.
                restoreRecordSnapshot(
                    context = context,
                    recordsState = recordsState,
                    selectedRecordState = selectedRecordState,
                    recordLoadIssueState = recordLoadIssueState,
                    showRecordLoadIssueDialogState = showRecordLoadIssueDialogState,
                    recordBackupStatusState = recordBackupStatusState,
                )
            },
            { showRecordBackupDialog = false },
        )
    }

    // Replace-all confirmation for an imported backup. Every follow-up step runs only when
    // persisting succeeds, so on failure the dialog stays open with the current records intact.
    pendingRecordSnapshot?.let { imported ->
        AlertDialog(
            onDismissRequest = { pendingRecordSnapshot = null },
            confirmButton = {
                TextButton(
                    onClick = {
                        if (persistSavedRecords(imported)) {
                            selectedRecord = imported.firstOrNull()
                            currentCaseId = null
                            // The store now holds valid data, so the load issue is cleared and
                            // record writes are allowed again.
                            recordLoadIssue = null
                            showRecordLoadIssueDialog = false
                            pendingRecordSnapshot = null
                            recordBackupStatus = "已导入 ${imported.size} 条记录。"
                            Toast.makeText(context, "记录已恢复", Toast.LENGTH_SHORT).show()
                        }
                    },
                ) {
                    Text("确认替换")
                }
            },
            dismissButton = {
                TextButton(onClick = { pendingRecordSnapshot = null }) {
                    Text("取消")
                }
            },
            title = { Text("替换全部记录") },
            text = {
                Text("将用备份中的 ${imported.size} 条记录替换当前 ${records.size} 条记录。")
            },
        )
    }

    // Each action closes the preview first, then either applies the template or opens package
    // management.
    packagePreview?.let { template ->
        PackageTemplatePreviewDialog(
            template,
            catalog,
            { packagePreview = null },
            {
                packagePreview = null
                applyPackageTemplate(template)
            },
            {
                packagePreview = null
                destination = AppDestination.Packages
            },
        )
    }

    // Disabled on Home, so there the system back button does its default action instead of
    // navigating.
    BackHandler(enabled = destination != AppDestination.Home) {
        requestBackNavigation()
    }

    // Composed after the handler above, so while a startup prompt is pending it takes precedence
    // and back postpones the update instead of navigating.
    startupUpdateManifest?.let { manifest ->
        BackHandler {
            postponeStartupUpdate(manifest)
        }
    }

    // The bar slots get the shared MutableState holders and write them directly, while the content
    // gets plain values and callbacks.
    Scaffold(
        topBar = {
            LedgerAppTopBarSlot(destinationState)
        },
        bottomBar = {
            LedgerAppBottomBarSlot(caseTitleState, anesthesiaHoursState, destinationState, showCaseInfoDialogState)
        },
        snackbarHost = {
            LedgerAppSnackbarSlot(snackbarHostState)
        },
        containerColor = clinicalBackground,
    ) { contentPadding ->
        LedgerAppContent(
            destination = destination,
            contentPadding = contentPadding,
            modifier = Modifier.edgeSwipeBack(destination != AppDestination.Home) { requestBackNavigation() },
            records = records,
            catalog = catalog,
            packageTemplates = packageTemplates,
            priceBackups = priceBackups,
            priceCatalogStatus = priceCatalogStatus,
            pinGuideDismissed = pinGuideDismissed,
            selectedRecord = selectedRecord,
            currentCaseId = currentCaseId,
            caseTitle = caseTitle,
            query = query,
            anesthesiaMethodLabel = anesthesiaMethodLabel,
            anesthesiaBilling = anesthesiaBilling,
            anesthesiaHours = anesthesiaHours,
            anesthesiaHoursValue = anesthesiaHoursValue,
            patientName = patientName,
            department = department,
            bedNo = bedNo,
            selectedCostCategory = selectedCostCategory,
            inpatientNo = inpatientNo,
            quantities = quantities,
            selectionError = selectionError,
            lines = selectedLines,
            summary = summary,
            draftRecord = draftRecord,
            recordLoadIssue = recordLoadIssue,
            recordBackupStatus = recordBackupStatus,
            updateManifest = updateManifest,
            startupUpdateManifest = startupUpdateManifest,
            onDestinationChange = { destination = it },
            onSelectedCostCategoryChange = { selectedCostCategory = it },
            onInpatientNoChange = { inpatientNo = it },
            onCaseTitleChange = { caseTitle = it },
            onQueryChange = { query = it },
            onAnesthesiaHoursChange = { anesthesiaHours = it },
            onPatientNameChange = { patientName = it },
            onDepartmentChange = { department = it },
            onBedNoChange = { bedNo = it },
            onAnesthesiaBillingChange = { setBilling(it) },
            onQuantityChange = { id, quantity ->
                if (quantity > 0.0) {
                    // Positive quantities are stored; zero or below removes the entry, so the map
                    // holds only positive quantities.
                    quantities[id] = quantity
                } else {
                    quantities.remove(id)
                }
            },
            onClearDraft = { category -> clearDraftQuantities(category) },
            onSaveRecord = { saveCurrentRecord() },
            onOpenRecord = { openRecord(it) },
            onDeleteRecord = { deleteSavedRecord(it) },
            onCopyRecordToDraft = { copyRecordToDraft(it) },
            onRequestNewCase = { requestNewCase() },
            onBeginDefaultNewCase = { beginDefaultNewCase() },
            onRequestEditCaseInfo = { requestEditCaseInfo() },
            onPreviewPackage = { packagePreview = it },
            onApplyPackage = { applyPackageTemplate(it) },
            onSavePackage = { name -> savePackageFromDraft(name) },
            onUpsertPackage = { upsertPackageTemplate(it) },
            onDeletePackage = { deletePackageTemplate(it) },
            onTogglePackagePinned = { togglePackagePinned(it) },
            onPinGuideDismissedChange = { pinGuideDismissed = it },
            onReplaceCatalog = { items, status, saveToStore, backupNote, resetDraft ->
                replaceCatalog(items, status, saveToStore, backupNote, resetDraft)
            },
            onImportCsv = { csvImportLauncher.launch("text/*") },
            onImportXlsx = {
                xlsxImportLauncher.launch("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
            },
            onSaveRecordPdf = { record, template -> saveRecordPdf(record, template) },
            onShareRecordImage = { record, template -> shareRecordImage(record, template) },
            onOpenRecordBackup = { showRecordBackupDialog = true },
            onOpenStartupUpdate = { openStartupUpdate(it) },
            onPostponeStartupUpdate = { postponeStartupUpdate(it) },
            onBack = { requestBackNavigation() },
        )
    }
}

/**
 * Export goes back to Detail; Help, Update and Prices go back to More; every other destination,
 * Home included, goes to Home.
 */
internal fun goBack(destination: MutableState<AppDestination>) {
    destination.value = when (destination.value) {
        AppDestination.Export -> AppDestination.Detail
        AppDestination.Help, AppDestination.Update, AppDestination.Prices -> AppDestination.More
        else -> AppDestination.Home
    }
}

/**
 * Enters the ledger without a new draft: it normalizes the current title and hours text in place,
 * closes the dialog and keeps quantities, billing and the case id.
 */
internal fun enterLedgerDirectly(
    caseTitle: MutableState<String>,
    anesthesiaHoursText: MutableState<String>,
    showCaseInfoDialog: MutableState<Boolean>,
    destination: MutableState<AppDestination>,
) {
    caseTitle.value = normalizeCaseTitle(caseTitle.value)
    anesthesiaHoursText.value = normalizeAnesthesiaHoursText(anesthesiaHoursText.value)
    showCaseInfoDialog.value = false
    destination.value = AppDestination.NewCase
}

/**
 * Replaces the records with the store's last-known-good snapshot. A null snapshot becomes an error
 * with its own message; on failure only the status text changes and records stay as they were.
 */
internal fun restoreRecordSnapshot(
    context: Context,
    recordsState: MutableState<List<CaseRecord>>,
    selectedRecordState: MutableState<CaseRecord?>,
    recordLoadIssueState: MutableState<CaseRecordLoadIssue?>,
    showRecordLoadIssueDialogState: MutableState<Boolean>,
    recordBackupStatusState: MutableState<String>,
) {
    runCatching {
        CaseRecordStore.restoreLastKnownGood(context) ?: error("没有可用的最近有效快照")
    }.onSuccess { recovered ->
        recordsState.value = recovered
        // Selection moves to the first recovered record, or null when the snapshot is empty.
        selectedRecordState.value = recovered.firstOrNull()
        // The store is valid again, so the load issue is cleared and record writes become
        // possible.
        recordLoadIssueState.value = null
        showRecordLoadIssueDialogState.value = false
        recordBackupStatusState.value = "已恢复最近有效快照，共 ${recovered.size} 条记录。"
        Toast.makeText(context, "记录快照已恢复", Toast.LENGTH_SHORT).show()
    }.onFailure {
        recordBackupStatusState.value = "快照恢复失败：${it.message ?: "未知错误"}"
    }
}

/**
 * Returns a composable lambda that reads destination.value when drawn, so the title follows later
 * destination changes.
 */
internal fun ledgerAppTopBarTitle(destination: MutableState<AppDestination>): @Composable () -> Unit = {
    Text(destination.value.title)
}

/**
 * The back arrow uses the same mapping as system back.
 */
internal fun ledgerAppTopBarNavigation(destination: MutableState<AppDestination>): @Composable () -> Unit = {
    IconButton(onClick = { goBack(destination) }) {
        Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = "返回")
    }
}

// Swiping right from the left edge of the screen navigates back.
internal fun Modifier.edgeSwipeBack(enabled: Boolean, onBack: () -> Unit): Modifier =
    if (enabled) {
        // Keyed on enabled, so the gesture detector restarts when that flag changes. A drag counts
        // only if it starts within 24dp of the left edge and moves at least 80dp to the right in
        // net terms.
        pointerInput(enabled) {
            val edgeWidth = 24.dp.toPx()
            val triggerDistance = 80.dp.toPx()
            // Per-gesture values, reset at every drag start and discarded when the detector
            // restarts.
            var fromEdge = false
            var dragDistance = 0f
            detectHorizontalDragGestures(
                onDragStart = { offset ->
                    fromEdge = offset.x <= edgeWidth
                    dragDistance = 0f
                },
                onDragEnd = {
                    if (fromEdge && dragDistance >= triggerDistance) {
                        // Example: a drag starting at 10dp and moving 100dp to the right triggers
                        // back; one starting at 30dp is ignored however far it goes.
                        onBack()
                    }
                    fromEdge = false
                },
                onDragCancel = { fromEdge = false },
            ) { _, dragAmount ->
                if (fromEdge) {
                    // Leftward movement is negative and subtracts, so going right 100dp and back
                    // left 40dp leaves 60dp and does not trigger.
                    dragDistance += dragAmount
                }
            }
        }
    } else {
        // When disabled the modifier is returned unchanged and no pointer handler is installed.
        this
    }

/**
 * Three tabs: Home, ledger and maintenance. A tab is highlighted only when the destination matches
 * it exactly, so screens such as Detail highlight no tab.
 */
@Composable
internal fun LedgerBottomBar(selectedDestination: AppDestination, onDestinationSelected: (AppDestination) -> Unit) {
    NavigationBar(containerColor = ledgerPaper, tonalElevation = 0.dp) {
        NavigationBarItem(
            selected = selectedDestination == AppDestination.Home,
            onClick = { onDestinationSelected(AppDestination.Home) },
            icon = { Icon(Icons.Outlined.Home, contentDescription = null) },
            label = { Text("首页") },
        )
        NavigationBarItem(
            selected = selectedDestination == AppDestination.NewCase,
            onClick = { onDestinationSelected(AppDestination.NewCase) },
            icon = { Icon(Icons.Outlined.Edit, contentDescription = null) },
            label = { Text("记账") },
        )
        NavigationBarItem(
            selected = selectedDestination == AppDestination.More,
            onClick = { onDestinationSelected(AppDestination.More) },
            icon = { Icon(Icons.Outlined.Settings, contentDescription = null) },
            label = { Text("维护") },
        )
    }
}

/**
 * Renders the full LedgerApp, so the preview reads the stores through LocalContext like the
 * running app.
 */
@Preview
@Composable
private fun LedgerAppPreview() {
    AnesthesiaLedgerTheme {
        LedgerApp()
    }
}
