/*
 * Sets the shared sync-finished flag to the given boolean inside a DataStore edit.
 */
package com.meizu.flyme.policy.sdk

import androidx.datastore.preferences.core.MutablePreferences

internal class SavePolicyBooleanWriter (private val value: Boolean) {

    suspend fun MutablePreferences.write() {
        set(PolicyDataStore.syncFinishedKey, value)
    }
}
