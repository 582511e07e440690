/*
 * Converts anesthesia billing settings to JSON and back. Both directions pass through
 * normalized(), so stored and loaded settings follow the same rules. Missing or unknown values on
 * decode fall back to defaults instead of failing.
 */
package com.quavotro.anesthesialedger.data

import com.quavotro.anesthesialedger.model.AnesthesiaBillingSettings
import com.quavotro.anesthesialedger.model.BillingAgeGroup
import org.json.JSONArray
import org.json.JSONObject

internal object AnesthesiaBillingJson {
    fun encode(settings: AnesthesiaBillingSettings): JSONObject {
        val normalized = settings.normalized()
        return JSONObject()
            .put("primaryId", normalized.primaryId ?: JSONObject.NULL)
            .put("secondaryIds", JSONArray(normalized.secondaryIds.sorted()))
            .put("ageGroup", normalized.ageGroup.name)
            .put("critical", normalized.critical)
            .put("combinedSpinalEpidural", normalized.combinedSpinalEpidural)
            .put("postoperativeNerveBlock", normalized.postoperativeNerveBlock)
    }

    /**
     * Null input gives null. Missing keys give an empty secondary set, false flags and the Regular
     * age group.
     */
    fun decode(json: JSONObject?): AnesthesiaBillingSettings? {
        if (json == null) return null
        val secondaryArray = json.optJSONArray("secondaryIds") ?: JSONArray()
        return AnesthesiaBillingSettings(
            // A stored JSON null comes back from optString as the text "null"
            primaryId = json.optString("primaryId").takeIf { it.isNotBlank() && it != "null" },
            secondaryIds = (0 until secondaryArray.length()).map { index -> secondaryArray.getString(index) }.toSet(),
            ageGroup = BillingAgeGroup.entries.firstOrNull { group -> group.name == json.optString("ageGroup") }
                ?: BillingAgeGroup.Regular,
            critical = json.optBoolean("critical", false),
            combinedSpinalEpidural = json.optBoolean("combinedSpinalEpidural", false),
            postoperativeNerveBlock = json.optBoolean("postoperativeNerveBlock", false),
        ).normalized()
    }
}
