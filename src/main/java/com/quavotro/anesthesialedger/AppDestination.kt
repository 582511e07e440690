/*
 * Fixed list of the app's screens, each carrying a heading, a shorter navigation label and an
 * icon. Because enum order follows declaration, any list built from entries shows Home first and
 * Export last.
 */
package com.quavotro.anesthesialedger

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.List
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Download
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.Share
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Icons repeat, so an icon does not identify a destination: Records, Packages and Detail all use
 * the List icon, and More and Prices both use Settings.
 */
internal enum class AppDestination(
    val title: String,
    val navLabel: String,
    val icon: ImageVector
) {
    Home("麻醉记账单", "首页", Icons.Outlined.Home),
    NewCase("新建手术", "记账", Icons.Outlined.Add),
    Records("日历复核", "日历", Icons.AutoMirrored.Outlined.List),
    Packages("套餐管理", "套餐", Icons.AutoMirrored.Outlined.List),
    More("维护", "维护", Icons.Outlined.Settings),
    Help("使用说明", "说明", Icons.Outlined.Info),
    Update("版本更新", "更新", Icons.Outlined.Download),
    Prices("价格管理", "价格", Icons.Outlined.Settings),
    Detail("手术详情", "详情", Icons.AutoMirrored.Outlined.List),
    Export("导出预览", "导出", Icons.Outlined.Share)
}
