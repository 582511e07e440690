package com.quavotro.anesthesialedger

// Default content type for the summary list: always null.
internal object UsageStatsNullContentType : (Any?) -> Any? {
    /**
     * A null content type puts every row in one reuse bucket, so any row's composition can be
     * recycled for another.
     */
    override fun invoke(value: Any?): Any? = null
}
