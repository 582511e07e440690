/*
 * Entry activity that gives its whole window to the AnesthesiaLedgerRoot composable.
 */
package com.quavotro.anesthesialedger

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // The base onCreate must run before setContent attaches the Compose hierarchy.
        super.onCreate(savedInstanceState)
        setContent {
            AnesthesiaLedgerRoot()
        }
    }
}
