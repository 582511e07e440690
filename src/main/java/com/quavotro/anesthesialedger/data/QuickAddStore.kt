/*
 * Persists the user's quick-add list as a single JSON string in private shared preferences and
 * rebuilds it on read. `load` decodes that string and merges it with the built-in items; `save`
 * and `reset` write or remove it. `encode` and `decode` are public, so the same JSON format can be
 * produced and parsed outside the preference store. If nothing is stored, or any entry fails to
 * parse, the built-in list is returned unchanged.
 */
package com.quavotro.anesthesialedger.data

import android.content.Context
import com.quavotro.anesthesialedger.model.QuickAddItem
import com.quavotro.anesthesialedger.model.getBuiltInQuickAddItems
import org.json.JSONArray
import org.json.JSONObject

object QuickAddStore {
    private const val PREFS_NAME = "quick_add_items"
    private const val KEY_ITEMS = "items_json"

    fun load(context: Context): List<QuickAddItem> {
        // A missing key means nothing was saved yet or `reset` ran.
        val raw = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString(KEY_ITEMS, null)
            ?: return getBuiltInQuickAddItems()

        // Any exception from `decode` (malformed JSON, missing `id` or `label`) discards the whole
        // stored list rather than keeping a partial one.
        return runCatching {
            withBuiltInDefaults(decode(raw))
        }.getOrElse {
            getBuiltInQuickAddItems()
        }
    }

    /**
     * `apply` updates the in-memory preferences at once and writes to disk in the background.
     */
    fun save(context: Context, items: List<QuickAddItem>) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_ITEMS, encode(items))
            .apply()
    }

    fun reset(context: Context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .remove(KEY_ITEMS)
            .apply()
    }

    fun encode(items: List<QuickAddItem>): String {
        return JSONArray().apply {
            items.forEach { item ->
                put(
                    JSONObject()
                        .put("id", item.id)
                        .put("label", item.label)
                        .putNullable("catalogItemId", item.catalogItemId)
                        .put("targetNamePart", item.targetNamePart)
                        .put("defaultQuantity", item.defaultQuantity)
                        .put("enabled", item.enabled)
                        .put("builtIn", item.builtIn)
                )
            }
        }.toString()
    }

    /**
     * Only `id` and `label` are required. Other fields fall back: a missing quantity becomes 1.0,
     * a missing `enabled` becomes true and a missing `builtIn` becomes false. A negative quantity
     * is clamped, so -2 becomes 0.0.
     */
    fun decode(json: String): List<QuickAddItem> {
        val array = JSONArray(json)
        return List(array.length()) { index ->
            val item = array.getJSONObject(index)
            QuickAddItem(
                id = item.getString("id"),
                label = item.getString("label"),
                catalogItemId = item.optNullableString("catalogItemId"),
                targetNamePart = item.optString("targetNamePart"),
                defaultQuantity = item.optDouble("defaultQuantity", 1.0).coerceAtLeast(0.0),
                enabled = item.optBoolean("enabled", true),
                builtIn = item.optBoolean("builtIn", false)
            )
        }
    }

    // Built-in items keep only the stored enabled flag; stored custom items are appended after them.
    private fun withBuiltInDefaults(items: List<QuickAddItem>): List<QuickAddItem> {
        // If ids are duplicated, the last stored entry wins.
        val storedById = items.associateBy { it.id }
        val defaults = getBuiltInQuickAddItems().map { defaultItem ->
            val stored = storedById[defaultItem.id]
            // Label, target and quantity always come from the current built-in definition.
            // Example: stored [A built-in disabled, X custom] with defaults [A, B] gives [A
            // disabled, B, X].
            defaultItem.copy(enabled = stored?.enabled ?: defaultItem.enabled)
        }
        // Stored built-ins that no longer exist are dropped, and so are custom items reusing a
        // built-in id.
        val custom = items.filter { item ->
            !item.builtIn && defaults.none { it.id == item.id }
        }
        return defaults + custom
    }

    private fun JSONObject.putNullable(name: String, value: String?): JSONObject {
        // Writing `JSONObject.NULL` keeps the key present with an explicit null.
        return if (value == null) put(name, JSONObject.NULL) else put(name, value)
    }

    private fun JSONObject.optNullableString(name: String): String? {
        // The null check keeps a stored JSON null from being returned as text.
        return if (!has(name) || isNull(name)) null else optString(name)
    }
}
