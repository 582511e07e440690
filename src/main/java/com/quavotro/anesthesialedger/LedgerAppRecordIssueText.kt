/*
 * Renders the body text of the record-load-issue dialog. It shows either how many records were
 * read from the latest valid snapshot or a prompt to import valid JSON from backup and restore.
 */
package com.quavotro.anesthesialedger

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.quavotro.anesthesialedger.data.CaseRecordLoadIssue
import com.quavotro.anesthesialedger.ui.theme.textSecondary

@Composable
internal fun LedgerAppRecordIssueText(
    recoveredFromSnapshot: Boolean,
    recordLoadIssueState: MutableState<CaseRecordLoadIssue?>,
) {
    Text(
        text = if (recoveredFromSnapshot) {
            "当前记录文件无法解析，App 已读取最近有效快照中的 ${recordLoadIssueState.value?.recoveredRecordCount ?: 0} 条记录。" +
                "恢复前不会允许保存或删除，避免覆盖异常原始数据。"
        } else {
            "当前记录文件无法解析，并且没有可用快照。原始数据未被清除，请从“记录备份与恢复”导入有效 JSON。"
        },
        color = textSecondary,
    )
}
