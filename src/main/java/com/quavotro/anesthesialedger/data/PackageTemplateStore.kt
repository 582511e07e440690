/*
 * Saves package templates as a bare JSON array in private shared preferences and reads them back.
 * Unlike case records there is no envelope, version check or snapshot: load turns a missing key or
 * any decode error into an empty list, and save writes asynchronously with apply, reporting no
 * failure. Template lines hold only a catalog item id and a quantity, not a copy of the item.
 */
package com.quavotro.anesthesialedger.data

import android.content.Context

import com.quavotro.anesthesialedger.model.PackageLine
import com.quavotro.anesthesialedger.model.PackageTemplate

import java.time.LocalDateTime

import org.json.JSONArray
import org.json.JSONObject

object PackageTemplateStore {
    private const val PREFS_NAME = "package_templates"
    private const val KEY_TEMPLATES = "templates_json"

    fun load(context: Context): List<PackageTemplate> {
        val raw = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString(KEY_TEMPLATES, null)
            ?: return emptyList()
        // A corrupt string yields an empty list and stays stored until the next save replaces it.
        return runCatching { decode(raw) }.getOrElse { emptyList() }
    }

    fun save(context: Context, templates: List<PackageTemplate>) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_TEMPLATES, encode(templates))
            .apply()
    }

    /**
     * Same ordering as case records: the given template moves to the front, replacing any entry
     * with its id.
     */
    fun upsert(templates: List<PackageTemplate>, template: PackageTemplate): List<PackageTemplate> {
        return listOf(template) + templates.filterNot { it.id == template.id }
    }

    /**
     * Timestamps are written with toString, the ISO form that LocalDateTime.parse reads back; a
     * null pinnedAt makes org.json drop the key entirely.
     */
    fun encode(templates: List<PackageTemplate>): String {
        val array = JSONArray()
        templates.forEach { template ->
            array.put(
                JSONObject()
                    .put("id", template.id)
                    .put("name", template.name)
                    .put("anesthesiaMethod", template.anesthesiaMethod)
                    .put("anesthesiaHours", template.anesthesiaHours)
                    .put("anesthesiaBilling", template.anesthesiaBilling?.let(AnesthesiaBillingJson::encode))
                    .put("createdAt", template.createdAt.toString())
                    .put("updatedAt", template.updatedAt.toString())
                    .put("pinned", template.pinned)
                    .put("pinnedAt", template.pinnedAt?.toString())
                    .put("lines", encodeLines(template.lines))
            )
        }
        return array.toString()
    }

    /**
     * A missing id, name, lines, createdAt or updatedAt throws for the whole array; a missing
     * anesthesiaMethod gets a fixed default and a missing anesthesiaHours becomes 2.0.
     */
    fun decode(json: String): List<PackageTemplate> {
        val array = JSONArray(json)
        return List(array.length()) { index ->
            val item = array.getJSONObject(index)
            PackageTemplate(
                id = item.getString("id"),
                name = item.getString("name"),
                anesthesiaMethod = item.optString("anesthesiaMethod", "全身麻醉"),
                anesthesiaHours = item.optDouble("anesthesiaHours", 2.0),
                anesthesiaBilling = AnesthesiaBillingJson.decode(item.optJSONObject("anesthesiaBilling")),
                lines = decodeLines(item.getJSONArray("lines")),
                createdAt = LocalDateTime.parse(item.getString("createdAt")),
                updatedAt = LocalDateTime.parse(item.getString("updatedAt")),
                pinned = item.optBoolean("pinned", false),
                // optString 在值为 JSON null 时返回字面量 "null" 而非 ""，这里一并当作空处理，
                // 否则 LocalDateTime.parse("null") 会抛出异常。
                pinnedAt = item.optString("pinnedAt", "")
                    .takeIf { it.isNotBlank() && it != "null" }
                    ?.let { LocalDateTime.parse(it) }
            )
        }
    }

    private fun encodeLines(lines: List<PackageLine>): JSONArray {
        val array = JSONArray()
        lines.forEach { line ->
            array.put(
                JSONObject()
                    .put("catalogItemId", line.catalogItemId)
                    .put("quantity", line.quantity)
            )
        }
        return array
    }

    /**
     * Both fields are required, so a line missing either makes the whole template list fail to
     * decode, which load turns into an empty list.
     */
    private fun decodeLines(array: JSONArray): List<PackageLine> {
        return List(array.length()) { index ->
            val item = array.getJSONObject(index)
            PackageLine(
                catalogItemId = item.getString("catalogItemId"),
                quantity = item.getDouble("quantity")
            )
        }
    }
}
