/*
 * Renders the case-entry ledger screen: a header with case details, category chips, a search field
 * and bulk actions, then a lazy list of the chosen category's catalog rows, where each row changes
 * a quantity, plus dialogs for typing a quantity and for saving the case as a package.
 * NewCaseScreen keeps only UI-local state: raw and debounced query text, the row whose actions are
 * open, a pending scroll restore and dialog flags. Every data change goes out through callbacks,
 * and quantities, selections, summary and saved state come back in as parameters. Search text
 * waits 160 ms before it filters the list and is reported upward. useStackedLedgerLayout, fed the
 * font scale, picks between one LazyColumn that scrolls the header with the rows and a fixed
 * header above a LazyColumn.
 */
package com.quavotro.anesthesialedger

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Star
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.quavotro.anesthesialedger.model.AnesthesiaBillingSettings
import com.quavotro.anesthesialedger.model.CaseLineSelection
import com.quavotro.anesthesialedger.model.CatalogItem
import com.quavotro.anesthesialedger.model.CostCategory
import com.quavotro.anesthesialedger.model.CostSummary
import com.quavotro.anesthesialedger.model.canBePinnedInLedger
import com.quavotro.anesthesialedger.model.ledgerCatalogItemsInDisplayOrder
import com.quavotro.anesthesialedger.model.nextQuantityAfterDecrease
import com.quavotro.anesthesialedger.model.nextQuantityAfterIncrease
import com.quavotro.anesthesialedger.model.parseQuantityInput
import com.quavotro.anesthesialedger.ui.theme.clinicalRed
import com.quavotro.anesthesialedger.ui.theme.clinicalTeal
import com.quavotro.anesthesialedger.ui.theme.ledgerPaper
import com.quavotro.anesthesialedger.ui.theme.ledgerSelectionSoft
import com.quavotro.anesthesialedger.ui.theme.ledgerSelectionTeal
import com.quavotro.anesthesialedger.ui.theme.textPrimary
import com.quavotro.anesthesialedger.ui.theme.textSecondary
import kotlinx.coroutines.delay

@OptIn(ExperimentalFoundationApi::class, ExperimentalMaterial3Api::class)
@Composable
fun NewCaseScreen(
    title: String,
    method: String,
    billing: AnesthesiaBillingSettings,
    onBillingChange: (AnesthesiaBillingSettings) -> Unit,
    billingError: String?,
    anesthesiaHours: Double,
    inpatientNumber: String,
    department: String,
    bedNumber: String,
    onTitleChange: (String) -> Unit,
    onMethodChange: (String) -> Unit,
    onAnesthesiaHoursChange: (String) -> Unit,
    onInpatientNumberChange: (String) -> Unit,
    onDepartmentChange: (String) -> Unit,
    onBedNumberChange: (String) -> Unit,
    category: CostCategory,
    onCategoryChange: (CostCategory) -> Unit,
    query: String,
    onQueryChange: (String) -> Unit,
    catalog: List<CatalogItem>,
    quantities: Map<String, Double>,
    selections: List<CaseLineSelection>,
    summary: CostSummary,
    isSaved: Boolean,
    onQuantityChange: (CatalogItem, Double) -> Unit,
    onTogglePinned: (CatalogItem) -> Unit,
    onSave: () -> Unit,
    onPreview: () -> Unit,
    onEditInfo: () -> Unit,
    onClearSelections: (CostCategory?) -> Unit,
    onSavePackage: (String) -> Unit,
    showPinGuide: Boolean,
    onDismissPinGuide: () -> Unit,
) {
    // queryInput follows the text field on every keystroke, while debouncedQuery is what filtering
    // reads. Both start from query, and since remember has no key they change only through the two
    // effects below and the field.
    var queryInput by remember { mutableStateOf(query) }
    var debouncedQuery by remember { mutableStateOf(query) }
    var pendingScrollRestore by remember { mutableStateOf<Pair<Int, Int>?>(null) }
    var showSavePackageDialog by remember { mutableStateOf(false) }
    // The row whose quantity is being typed in, if any.
    var quantityInputItem by remember { mutableStateOf<CatalogItem?>(null) }

    // When the parent's query differs from the local text, it is adopted into both states at once,
    // so the list refilters without waiting for the debounce. Writing queryInput also restarts the
    // debounce effect, which then finds query == queryInput and does not call back.
    LaunchedEffect(query) {
        if (query != queryInput) {
            queryInput = query
            debouncedQuery = query
        }
    }

    // Debounce typing before filtering and reporting the query upwards.
    LaunchedEffect(queryInput) {
        // Each keystroke restarts this effect and cancels the pending delay, so only a pause of
        // 160 ms lets it through. For example, typing "a" then "b" within 100 ms ends with one
        // update, to "ab".
        delay(160)
        debouncedQuery = queryInput
        // The comparison stops a value the parent already holds, such as one just adopted above,
        // from being echoed back to it.
        if (query != queryInput) onQueryChange(queryInput)
    }

    // The map is passed as a remember key, and keys compare by equals, so any change to a quantity
    // rebuilds the displayed list, as its order can depend on quantities.
    val quantitySnapshot = quantities.toMap()
    val displayedCatalog by remember(category, catalog, debouncedQuery, quantitySnapshot) {
        derivedStateOf {
            // The Anesthesia category always yields an empty list here, because that category
            // shows the billing panel instead of catalog rows.
            catalog.asSequence()
                .filter { it.enabled && it.category == category && category != CostCategory.Anesthesia }
                .filter {
                    // A blank query keeps every row. Otherwise a row matches on a case-insensitive
                    // substring of its name, specification or note, so "ml" matches a
                    // specification of "10 mL".
                    debouncedQuery.isBlank() ||
                        it.name.contains(debouncedQuery, ignoreCase = true) ||
                        it.specification.contains(debouncedQuery, ignoreCase = true) ||
                        it.note.contains(debouncedQuery, ignoreCase = true)
                }
                .toList()
                .ledgerCatalogItemsInDisplayOrder(quantitySnapshot)
        }
    }
    val selectedCount = selections.size
    val catalogListState = rememberLazyListState()
    // rememberSaveable keeps the open row across configuration changes. Only one row can have its
    // actions open at a time, because a single id is stored.
    var activeCatalogActionItemId by rememberSaveable { mutableStateOf<String?>(null) }
    // The hint needs the guide flag, a non-anesthesia category and at least one displayed row that
    // canBePinnedInLedger accepts, so it never points at rows that cannot be pinned.
    val pinHintShown = showPinGuide &&
        category != CostCategory.Anesthesia &&
        displayedCatalog.any { it.canBePinnedInLedger() }
    val useStackedLedgerLayout = useStackedLedgerLayout(LocalDensity.current.fontScale)
    // Number of list items placed before the first catalog row.
    val catalogPrefixItemCount = when {
        // In the stacked layout the header is itself a list item, giving 1, or 2 with the hint.
        // The fixed-header layout counts only the hint. The anesthesia settings item is not
        // counted, since that category shows no catalog rows to scroll back to.
        useStackedLedgerLayout -> (if (pinHintShown) 1 else 0) + 1
        pinHintShown -> 1
        else -> 0
    }
    // Restarts if the prefix count changes. Dismissing the guide on a long press removes the hint
    // row and shifts every index, so the stored index counts from the first catalog row and the
    // current prefix count is added back here.
    LaunchedEffect(pendingScrollRestore, catalogPrefixItemCount) {
        val pending = pendingScrollRestore ?: return@LaunchedEffect
        // maxIndex is the last catalog row, leaving out the trailing spacer. It is held at 0 or
        // more so an empty list (size 0, prefix 0 gives -1) does not produce an invalid range.
        val maxIndex = (displayedCatalog.size + catalogPrefixItemCount - 1).coerceAtLeast(0)
        // Example: the stored first is -2 when the header (index 0) was on top with prefix 2. If
        // the hint is gone, the prefix is 1, and -2 + 1 = -1 clamps to 0. With a prefix of 1 and
        // three rows, a stored 5 becomes 6, which clamps to maxIndex 3.
        val targetIndex = (pending.first + catalogPrefixItemCount).coerceIn(0, maxIndex)
        catalogListState.scrollToItem(targetIndex, scrollOffset = pending.second)
        // Clearing the request makes later restarts of this effect return at once, so the scroll
        // runs only once for each long press.
        pendingScrollRestore = null
    }
    // A row's open actions make no sense once the list is refiltered, so they are closed. The
    // first run after (re)creation is skipped, so an id restored after a configuration change
    // stays.
    var catalogFilterSeen by remember { mutableStateOf(false) }
    LaunchedEffect(category, debouncedQuery) {
        // The flag is plain remember, so it is false again after recreation, while the saveable id
        // survives.
        if (catalogFilterSeen) activeCatalogActionItemId = null
        catalogFilterSeen = true
    }

    // Used only as a list item when the Anesthesia category is selected, in either layout.
    val billingContent: @Composable () -> Unit = {
        Column(
            modifier = Modifier.padding(horizontal = 16.dp),
        ) {
            // A billing error, when present, is shown above the panel it refers to.
            if (billingError != null) {
                Text(
                    text = billingError,
                    color = MaterialTheme.colorScheme.error,
                )
            }
            AnesthesiaBillingPanel(
                billing,
                onBillingChange,
                selections,
                anesthesiaHours,
                onAnesthesiaHoursChange,
            )
        }
    }

    // Shared by both layouts: in the stacked one it is the first list item and scrolls away, in
    // the other it stays fixed above the list.
    val headerContent: @Composable () -> Unit = {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = title,
                        style = MaterialTheme.typography.titleMedium,
                        color = textPrimary,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // Blank fields are dropped before joining, so a method "A", a department "B"
                    // and the rest blank give "A · B" with no empty separators.
                    Text(
                        text = listOf(method, inpatientNumber, department, bedNumber)
                            .filter { it.isNotBlank() }
                            .joinToString(" · "),
                        style = MaterialTheme.typography.bodySmall,
                        color = textSecondary,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                TextButton(onClick = onEditInfo) { Text("编辑") }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // One chip for each CostCategory value, in declaration order. The chip matching
                // the current category is shown selected.
                CostCategory.values().forEach { option ->
                    FilterChip(
                        selected = option == category,
                        onClick = { onCategoryChange(option) },
                        label = { Text(option.label) },
                    )
                }
            }
            // The field is hidden for Anesthesia, but queryInput keeps its text for when another
            // category is chosen.
            if (category != CostCategory.Anesthesia) {
                OutlinedTextField(
                    value = queryInput,
                    onValueChange = { queryInput = it },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    shape = RoundedCornerShape(8.dp),
                )
            }
            // Bulk actions appear only once something is selected. The first clear button passes
            // the current category, so it clears only that category.
            if (selectedCount > 0) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = "已选 $selectedCount 项",
                        modifier = Modifier.weight(1f),
                        style = MaterialTheme.typography.bodySmall,
                        color = textSecondary,
                    )
                    TextButton(onClick = { onClearSelections(category) }) { Text("清空") }
                    // null clears every category, the anesthesia settings included.
                    TextButton(onClick = { onClearSelections(null) }) { Text("全部清空") }
                    TextButton(onClick = onPreview) { Text("查看详情") }
                }
            }
        }
    }

    // A quantity missing from the map counts as 0.0, which hides the minus button and the count
    // unless the row's actions are open.
    val catalogRowContent: @Composable (CatalogItem) -> Unit = { item ->
        val quantity = quantities[item.id] ?: 0.0
        val showActions = activeCatalogActionItemId == item.id
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .combinedClickable(
                    onClick = {
                        activeCatalogActionItemId = if (showActions) null else item.id
                    },
                    onLongClick = {
                        if (item.canBePinnedInLedger()) {
                            // Keep the viewport where it was once the pinned item moves.
                            // The index counts from the first catalog row, not the prefix items.
                            pendingScrollRestore =
                                catalogListState.firstVisibleItemIndex - catalogPrefixItemCount to
                                    catalogListState.firstVisibleItemScrollOffset
                            // The scroll position is stored before these callbacks run, because
                            // pinning can reorder the list and dismissing the guide can remove the
                            // hint row. Long presses on rows that cannot be pinned do nothing.
                            onTogglePinned(item)
                            onDismissPinGuide()
                        }
                    },
                )
                .padding(vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = item.name,
                    style = MaterialTheme.typography.bodyMedium,
                    color = textPrimary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                if (item.specification.isNotBlank()) {
                    Text(
                        text = item.specification,
                        style = MaterialTheme.typography.bodySmall,
                        color = textSecondary,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            // The minus button and the count show when the row is open or already has a quantity.
            // The plus button always shows, so a closed row can still be added with one tap.
            if (showActions || quantity > 0.0) {
                // The next value comes from the item's own decrease rule, and this row does no
                // clamping of its own.
                TextButton(onClick = { onQuantityChange(item, item.nextQuantityAfterDecrease(quantity)) }) {
                    Text("-")
                }
                Text(
                    text = if (quantity % 1.0 == 0.0) quantity.toLong().toString() else quantity.toString(),
                    color = textPrimary,
                    modifier = Modifier.clickable { quantityInputItem = item },
                )
            }
            // Like the decrease path, the increase step is left to the item's own rule.
            TextButton(onClick = { onQuantityChange(item, item.nextQuantityAfterIncrease(quantity)) }) {
                Text("+")
            }
        }
    }

    // Zero content insets mean the Scaffold adds no system-bar padding to the content. When the
    // case is saved, the two main buttons swap: the primary one previews and the secondary one
    // updates the record through onSave.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        containerColor = ledgerPaper,
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
        bottomBar = {
            BottomSummaryBar(
                summary,
                if (isSaved) "查看详情" else "保存记录",
                if (isSaved) onPreview else onSave,
                if (isSaved) "更新记录" else "查看详情",
                if (isSaved) onSave else onPreview,
                "保存为套餐",
                { showSavePackageDialog = true },
                true,
                true,
                false,
                false,
                if (selectedCount > 0) {
                    "已选 $selectedCount 项"
                } else {
                    "待记账"
                },
                if (selectedCount > 0) {
                    "金额见上方实时合计"
                } else {
                    "先添加项目后保存记录"
                },
            )
        },
    ) { padding ->
        if (useStackedLedgerLayout) {
            // In this layout the header, hint and rows share one scroll state, which is why the
            // prefix count includes the header.
            LazyColumn(
                state = catalogListState,
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .background(ledgerPaper),
                contentPadding = PaddingValues(vertical = 4.dp),
                verticalArrangement = Arrangement.spacedBy(0.dp),
            ) {
                item(key = "case_header", contentType = "case_header") { headerContent() }
                if (pinHintShown) {
                    item(key = "pin_hint", contentType = "pin_hint") {
                        Box(Modifier.padding(horizontal = 12.dp)) {
                            LedgerPinHintBanner(onDismiss = onDismissPinGuide)
                        }
                    }
                }
                if (category == CostCategory.Anesthesia) {
                    item(key = "anesthesia_settings") { billingContent() }
                }
                // Rows are keyed by item id so each row keeps its identity when pinning or
                // quantities reorder the list, and contentType groups rows by category for reuse.
                items(
                    items = displayedCatalog,
                    key = { it.id },
                    contentType = { it.category },
                ) { item ->
                    catalogRowContent(item)
                }
                // The trailing spacer keeps the last row off the bottom bar. It comes after the
                // rows, so it never shifts catalog indices.
                item(contentType = "spacer") {
                    Spacer(Modifier.height(16.dp))
                }
            }
        } else {
            // Here the header sits outside the list, and weight(1f) gives the list the remaining
            // height under it.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .background(ledgerPaper),
            ) {
                headerContent()

                LazyColumn(
                    state = catalogListState,
                    modifier = Modifier.weight(1f),
                    contentPadding = PaddingValues(horizontal = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(0.dp),
                ) {
                    if (pinHintShown) {
                        item(key = "pin_hint", contentType = "pin_hint") {
                            // No extra Box padding is used here, because this list already has 16
                            // dp of horizontal content padding.
                            LedgerPinHintBanner(onDismiss = onDismissPinGuide)
                        }
                    }
                    if (category == CostCategory.Anesthesia) {
                        item(key = "anesthesia_settings") { billingContent() }
                    }
                    items(
                        items = displayedCatalog,
                        key = { it.id },
                        contentType = { it.category },
                    ) { item ->
                        catalogRowContent(item)
                    }
                    item(contentType = "spacer") {
                        Spacer(Modifier.height(16.dp))
                    }
                }
            }
        }
    }

    // The dialog reads the current quantity each time it recomposes. Confirming stores the parsed
    // value and closes the dialog, while dismissing only closes it.
    quantityInputItem?.let { item ->
        QuantityInputDialog(
            item = item,
            quantity = quantities[item.id] ?: 0.0,
            onDismiss = { quantityInputItem = null },
            onConfirm = { value ->
                onQuantityChange(item, value)
                quantityInputItem = null
            },
        )
    }

    if (showSavePackageDialog) {
        // A blank case title falls back to a default package name, so the name field never starts
        // empty.
        val baseName = title.ifBlank { "未命名套餐" }
        SavePackageDialog(
            defaultName = baseName,
            onDismiss = { showSavePackageDialog = false },
            onSave = { name ->
                onSavePackage(name)
                showSavePackageDialog = false
            },
        )
    }

}

@Composable
private fun LedgerPinHintBanner(
    onDismiss: () -> Unit,
) {
    // The same font-scale rule that picks the stacked layout also picks the shorter hint text,
    // keeping it on one line.
    val useCompactCopy = useStackedLedgerLayout(LocalDensity.current.fontScale)
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 44.dp),
        shape = RoundedCornerShape(10.dp),
        color = ledgerSelectionSoft,
        border = BorderStroke(1.dp, ledgerSelectionTeal.copy(alpha = 0.22f)),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The icon is decorative, so a null content description keeps accessibility services
            // from announcing it.
            Icon(
                imageVector = Icons.Outlined.Star,
                contentDescription = null,
                tint = ledgerSelectionTeal,
                modifier = Modifier.size(18.dp),
            )
            Text(
                text = if (useCompactCopy) "长按项目行可置顶" else "长按药品/耗材行可置顶",
                style = MaterialTheme.typography.bodySmall,
                color = textPrimary,
                modifier = Modifier.weight(1f),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            TextButton(
                onClick = onDismiss,
                contentPadding = PaddingValues(horizontal = 6.dp, vertical = 0.dp),
            ) {
                Text("知道了")
            }
        }
    }
}

// Typed quantities follow parseQuantityInput: up to four digits and one decimal place.
@Composable
private fun QuantityInputDialog(
    item: CatalogItem,
    quantity: Double,
    onDismiss: () -> Unit,
    onConfirm: (Double) -> Unit,
) {
    // Keyed by item id, so the text resets when a different row opens the dialog, but not when the
    // same item's quantity changes while it is open.
    var text by remember(item.id) { mutableStateOf(formatQuantity(quantity)) }
    // parsed is null for any text the parser rejects. It is recomputed on each recomposition and
    // drives the error state, the hint and the confirm button together.
    val parsed = parseQuantityInput(text)
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(item.name) },
        text = {
            OutlinedTextField(
                value = text,
                onValueChange = { text = it },
                label = { Text("数量（${item.unit}）") },
                isError = parsed == null,
                supportingText = { if (parsed == null) Text("请输入不超过4位整数、1位小数的数量") },
                singleLine = true,
                shape = RoundedCornerShape(8.dp),
            )
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } },
        confirmButton = { TextButton(onClick = { parsed?.let(onConfirm) }, enabled = parsed != null) { Text("确定") } },
    )
}

@Composable
fun SavePackageDialog(
    defaultName: String,
    onDismiss: () -> Unit,
    onSave: (String) -> Unit,
) {
    // Both states are keyed by defaultName, so if the case title changes while the dialog is open,
    // the name and error are reset.
    var name by remember(defaultName) { mutableStateOf(defaultName) }
    var errorText by remember(defaultName) { mutableStateOf("") }
    // A blank or whitespace-only name only sets the error. Otherwise the name goes out untrimmed,
    // and closing the dialog is left to the caller's onSave.
    fun confirm() {
        if (name.isBlank()) {
            errorText = "请填写套餐名称"
        } else {
            onSave(name)
        }
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("保存为套餐") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(
                    "会保存当前麻醉方法、时长和已选项目数量。",
                    color = textSecondary,
                )
                OutlinedTextField(
                    value = name,
                    onValueChange = {
                        name = it
                        errorText = ""
                    },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("套餐名称") },
                    singleLine = true,
                    shape = RoundedCornerShape(8.dp),
                )
                // The error line takes no space until a blank name has been submitted.
                if (errorText.isNotBlank()) {
                    Text(
                        text = errorText,
                        color = clinicalRed,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("取消") }
        },
        confirmButton = {
            Button(
                onClick = ::confirm,
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(containerColor = clinicalTeal),
            ) { Text("保存") }
        },
    )
}
