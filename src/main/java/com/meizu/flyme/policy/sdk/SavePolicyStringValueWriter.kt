/*
 * Writes a string under the shared policy key and stores an empty string when the value is null.
 */
package com.meizu.flyme.policy.sdk

import androidx.datastore.preferences.core.MutablePreferences

internal class SavePolicyStringValueWriter(private val value: String?) {

    suspend fun MutablePreferences.write() {
        set(PolicyDataStore.policyKey, value ?: "")
    }
}
