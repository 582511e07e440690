/*
 * Persists the self-pay catalog as one JSON string in private shared preferences. `load` returns
 * the stored list as is, falling back to the built-in catalog when nothing is stored or parsing
 * fails. Unlike the quick-add store, it does no merging with built-ins: a saved list fully
 * replaces them until `reset` removes it.
 */
package com.quavotro.anesthesialedger.data

import android.content.Context
import com.quavotro.anesthesialedger.model.CostCategory
import com.quavotro.anesthesialedger.model.SelfPayItem
import org.json.JSONArray
import org.json.JSONObject

object SelfPayStore {
    private const val PREFS_NAME = "self_pay_catalog"
    private const val KEY_ITEMS = "items_json"

    fun load(context: Context): List<SelfPayItem> {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString(KEY_ITEMS, null)
            ?.let { raw -> runCatching { decode(raw) }.getOrElse { BuiltInSelfPayCatalog.items } }
            ?: BuiltInSelfPayCatalog.items
    }

    fun save(context: Context, items: List<SelfPayItem>) {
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

    private fun encode(items: List<SelfPayItem>): String {
        return JSONArray().apply {
            items.forEach { item ->
                put(
                    JSONObject()
                        .put("id", item.id)
                        .put("category", item.category.name)
                        .put("name", item.name)
                        .put("selfPayPercent", item.selfPayPercent)
                        .put("source", item.source)
                        .put("note", item.note)
                )
            }
        }.toString()
    }

    private fun decode(raw: String): List<SelfPayItem> {
        val array = JSONArray(raw)
        return buildList {
            for (index in 0 until array.length()) {
                val item = array.getJSONObject(index)
                add(
                    SelfPayItem(
                        id = item.getString("id"),
                        category = CostCategory.valueOf(item.getString("category")),
                        name = item.getString("name"),
                        selfPayPercent = item.getInt("selfPayPercent").coerceIn(0, 100),
                        source = item.optString("source"),
                        note = item.optString("note")
                    )
                )
            }
        }
    }
}
