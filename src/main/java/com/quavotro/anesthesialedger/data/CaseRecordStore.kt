/*
 * Persists case records as one JSON string in private shared preferences and keeps a second copy,
 * the last known good snapshot, in a separate preferences file. Writes go through save, which
 * commits the primary synchronously and then copies the same string to the snapshot. Reads go
 * through loadResult, which decodes the primary, falls back to the snapshot when decoding throws,
 * and reports which case occurred. Each record embeds full copies of its catalog items rather than
 * ids, and its summary is recomputed from its lines on every decode instead of being stored.
 * decode also accepts a bare record array without the versioned envelope.
 */
package com.quavotro.anesthesialedger.data

import android.content.Context

import com.quavotro.anesthesialedger.model.CaseLineSelection
import com.quavotro.anesthesialedger.model.CaseRecord
import com.quavotro.anesthesialedger.model.CatalogItem
import com.quavotro.anesthesialedger.model.CostCategory
import com.quavotro.anesthesialedger.model.LedgerCalculator

import java.time.Instant
import java.time.LocalDate

import org.json.JSONArray
import org.json.JSONObject

object CaseRecordStore {
    private const val PREFS_NAME = "case_records"
    private const val KEY_RECORDS = "records_json"
    private const val SNAPSHOT_PREFS_NAME = "case_records_snapshot"
    private const val KEY_SNAPSHOT = "last_known_good_json"
    private const val APP_ID = "com.quavotro.anesthesialedger"
    /**
     * Highest envelope version decode accepts; every version from 1 up to this one is read with
     * the same field rules.
     */
    private const val SCHEMA_VERSION = 3

    fun load(context: Context): List<CaseRecord> = loadResult(context).records

    /**
     * A missing primary key yields an empty list with no issue. After a successful decode the
     * snapshot is seeded only if none exists yet. On failure the primary string is left as it is,
     * so every later load reports the same issue until save or restoreLastKnownGood overwrites it.
     */
    fun loadResult(context: Context): CaseRecordLoadResult {
        val raw = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString(KEY_RECORDS, null)
            ?: return CaseRecordLoadResult(records = emptyList())
        return runCatching { decode(raw) }.fold(
            onSuccess = { records ->
                ensureSnapshot(context, raw)
                CaseRecordLoadResult(records = records)
            },
            onFailure = {
                val snapshotRecords = loadSnapshot(context)
                if (snapshotRecords == null) {
                    CaseRecordLoadResult(
                        records = emptyList(),
                        issue = CaseRecordLoadIssue(
                            kind = CaseRecordLoadIssueKind.CorruptPrimaryWithoutSnapshot,
                            recoveredRecordCount = 0
                        )
                    )
                } else {
                    CaseRecordLoadResult(
                        records = snapshotRecords,
                        issue = CaseRecordLoadIssue(
                            kind = CaseRecordLoadIssueKind.CorruptPrimaryRecoveredFromSnapshot,
                            recoveredRecordCount = snapshotRecords.size
                        )
                    )
                }
            }
        )
    }

    /**
     * commit blocks until the write finishes and returns whether it succeeded; a false result
     * throws IllegalStateException before the snapshot is touched, so a failed primary write
     * leaves the previous snapshot in place.
     */
    fun save(context: Context, records: List<CaseRecord>) {
        val encoded = encode(records)
        val saved = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_RECORDS, encoded)
            .commit()
        check(saved) { "病例记录写入失败" }
        // The snapshot write uses apply, which queues the write in the background and reports no
        // failure.
        context.getSharedPreferences(SNAPSHOT_PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_SNAPSHOT, encoded)
            .apply()
    }

    /**
     * Decodes the whole snapshot, so one that is present but unreadable counts as absent.
     */
    fun hasLastKnownGoodSnapshot(context: Context): Boolean = loadSnapshot(context) != null

    /**
     * Returns null without touching the primary when there is no snapshot or it fails to decode;
     * otherwise the raw snapshot string, not a re-encoding, is committed as the primary, so its
     * original exportedAt is kept.
     */
    fun restoreLastKnownGood(context: Context): List<CaseRecord>? {
        val raw = context.getSharedPreferences(SNAPSHOT_PREFS_NAME, Context.MODE_PRIVATE)
            .getString(KEY_SNAPSHOT, null)
            ?: return null
        val records = runCatching { decode(raw) }.getOrNull() ?: return null
        val saved = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_RECORDS, raw)
            .commit()
        check(saved) { "最近有效快照恢复失败" }
        return records
    }

    /**
     * The given record goes first and any earlier entry with the same id is dropped: upserting B2
     * into [A, B, C] gives [B2, A, C].
     */
    fun upsert(records: List<CaseRecord>, record: CaseRecord): List<CaseRecord> {
        return listOf(record) + records.filterNot { it.id == record.id }
    }

    /**
     * exportedAt is the current instant, so encoding the same records twice gives different
     * strings.
     */
    fun encode(records: List<CaseRecord>): String {
        return JSONObject()
            .put("schemaVersion", SCHEMA_VERSION)
            .put("appId", APP_ID)
            .put("exportedAt", Instant.now().toString())
            .put("records", encodeRecords(records))
            .toString()
    }

    private fun encodeRecords(records: List<CaseRecord>): JSONArray {
        val array = JSONArray()
        // summary is not written because decodeRecords recomputes it. Putting a null value makes
        // org.json remove the key, so a record with null billing has no anesthesiaBilling key at
        // all.
        records.forEach { record ->
            array.put(
                JSONObject()
                    .put("id", record.id)
                    .put("date", record.date.toString())
                    .put("title", record.title)
                    .put("anesthesiaMethod", record.anesthesiaMethod)
                    .put("anesthesiaHours", record.anesthesiaHours)
                    .put("anesthesiaBilling", record.anesthesiaBilling?.let(AnesthesiaBillingJson::encode))
                    .put("inpatientNumber", record.inpatientNumber)
                    .put("department", record.department)
                    .put("bedNumber", record.bedNumber)
                    .put("note", record.note)
                    .put("lines", encodeLines(record.lines))
            )
        }
        return array
    }

    fun decode(json: String): List<CaseRecord> {
        val trimmed = json.trim()
        // An empty or whitespace-only string throws IllegalArgumentException here instead of a
        // JSON parse error.
        require(trimmed.isNotEmpty()) { "病例记录为空" }
        // A string starting with [ is taken as a bare record array and skips the version and app
        // checks below.
        if (trimmed.startsWith("[")) return decodeRecords(JSONArray(trimmed))
        val root = JSONObject(trimmed)
        val schemaVersion = root.getInt("schemaVersion")
        // For example version 4, or 0, throws; getInt also throws when the key is missing.
        require(schemaVersion in 1..SCHEMA_VERSION) { "不支持的病例记录版本：$schemaVersion" }
        val appId = root.optString("appId")
        // optString gives an empty string when appId is absent, so envelopes without it pass.
        require(appId.isBlank() || appId == APP_ID) { "病例备份不属于当前 App" }
        return decodeRecords(root.getJSONArray("records"))
    }

    /**
     * List builds every element eagerly, so one malformed record makes the whole decode throw and,
     * through loadResult, triggers the snapshot fallback.
     */
    private fun decodeRecords(array: JSONArray): List<CaseRecord> {
        return List(array.length()) { index ->
            val item = array.getJSONObject(index)
            val lines = decodeLines(item.getJSONArray("lines"))
            // id, date, title and anesthesiaMethod are required and throw when absent; the date
            // must be in the ISO form that LocalDate.toString writes, and a missing
            // anesthesiaHours becomes 2.0.
            CaseRecord(
                id = item.getString("id"),
                date = LocalDate.parse(item.getString("date")),
                title = item.getString("title"),
                anesthesiaMethod = item.getString("anesthesiaMethod"),
                anesthesiaHours = item.optDouble("anesthesiaHours", 2.0),
                anesthesiaBilling = AnesthesiaBillingJson.decode(item.optJSONObject("anesthesiaBilling")),
                inpatientNumber = item.optString("inpatientNumber"),
                department = item.optString("department"),
                bedNumber = item.optString("bedNumber"),
                summary = LedgerCalculator.summarize(lines),
                note = item.optString("note"),
                lines = lines
            )
        }
    }

    /**
     * Each line keeps its own anesthesiaHours and a full copy of the catalog item, so a decoded
     * line does not depend on the current catalog.
     */
    private fun encodeLines(lines: List<CaseLineSelection>): JSONArray {
        val array = JSONArray()
        lines.forEach { line ->
            array.put(
                JSONObject()
                    .put("quantity", line.quantity)
                    .put("billingPercent", line.billingPercent)
                    .put("anesthesiaHours", line.anesthesiaHours)
                    .put("item", encodeItem(line.item))
            )
        }
        return array
    }

    /**
     * billingPercent defaults to 100 when absent; any other value than 50 or 100, say 75, throws
     * and fails the whole decode.
     */
    private fun decodeLines(array: JSONArray): List<CaseLineSelection> {
        return List(array.length()) { index ->
            val item = array.getJSONObject(index)
            val catalogItem = decodeItem(item.getJSONObject("item"))
            CaseLineSelection(
                item = catalogItem,
                quantity = item.getDouble("quantity"),
                anesthesiaHours = item.optDouble("anesthesiaHours", 2.0),
                billingPercent = item.optInt("billingPercent", 100).also { percent ->
                    require(percent == 50 || percent == 100) { "无效的计费比例" }
                }
            )
        }
    }

    /**
     * Stores the category by its enum constant name, which decodeItem resolves with valueOf, so
     * renaming a constant makes older data throw on decode.
     */
    internal fun encodeItem(item: CatalogItem): JSONObject {
        return JSONObject()
            .put("id", item.id)
            .put("category", item.category.name)
            .put("name", item.name)
            .put("specification", item.specification)
            .put("unit", item.unit)
            .put("unitPriceCents", item.unitPriceCents)
            .put("defaultQuantity", item.defaultQuantity)
            .put("note", item.note)
            .put("enabled", item.enabled)
            .put("source", item.source)
            .put("confidence", item.confidence)
            .putNullable("twoHourBasePriceCents", item.twoHourBasePriceCents)
            .putNullable("extraHourPriceCents", item.extraHourPriceCents)
            .put("pinned", item.pinned)
    }

    /**
     * Only id, category, name and unitPriceCents are required; the other fields fall back to
     * defaults such as quantity 1.0 and enabled true.
     */
    internal fun decodeItem(item: JSONObject): CatalogItem {
        return CatalogItem(
            id = item.getString("id"),
            category = CostCategory.valueOf(item.getString("category")),
            name = item.getString("name"),
            specification = item.optString("specification"),
            unit = item.optString("unit"),
            unitPriceCents = item.getLong("unitPriceCents"),
            defaultQuantity = item.optDouble("defaultQuantity", 1.0),
            note = item.optString("note"),
            enabled = item.optBoolean("enabled", true),
            source = item.optString("source"),
            confidence = item.optString("confidence"),
            twoHourBasePriceCents = item.optNullableLong("twoHourBasePriceCents"),
            extraHourPriceCents = item.optNullableLong("extraHourPriceCents"),
            pinned = item.optBoolean("pinned", false)
        )
    }

    /**
     * Writes JSONObject.NULL instead of null so the key stays present with an explicit null rather
     * than being removed.
     */
    private fun JSONObject.putNullable(name: String, value: Long?): JSONObject =
        put(name, value ?: JSONObject.NULL)

    /**
     * Treats a missing key and an explicit JSON null alike as null; a non-numeric value falls
     * through to optLong, which returns 0.
     */
    private fun JSONObject.optNullableLong(name: String): Long? =
        if (has(name) && !isNull(name)) optLong(name) else null

    /**
     * Seeds the snapshot only when none exists, so a decodable primary does not overwrite a
     * snapshot written by save.
     */
    private fun ensureSnapshot(context: Context, validJson: String) {
        val prefs = context.getSharedPreferences(SNAPSHOT_PREFS_NAME, Context.MODE_PRIVATE)
        if (!prefs.contains(KEY_SNAPSHOT)) {
            prefs.edit().putString(KEY_SNAPSHOT, validJson).apply()
        }
    }

    /**
     * Any decode error is swallowed into null, the same result as having no snapshot.
     */
    private fun loadSnapshot(context: Context): List<CaseRecord>? {
        val raw = context.getSharedPreferences(SNAPSHOT_PREFS_NAME, Context.MODE_PRIVATE)
            .getString(KEY_SNAPSHOT, null)
            ?: return null
        return runCatching { decode(raw) }.getOrNull()
    }
}
