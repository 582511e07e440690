/*
 * Six fixed keys, one for each icon in the maintenance action list.
 */
package com.quavotro.anesthesialedger

enum class MoreActionIcon {
    Help,
    Update,
    Packages,
    Prices,
    SelfPay,
    DataBackup
}
