/*
 * Writes a string under a key given by the caller, storing null as an empty string so the key is
 * set either way.
 */
package com.meizu.flyme.policy.sdk

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

internal class SavePolicyStringWriter(private val key: Preferences.Key<String>, private val value: String?) {

    suspend fun MutablePreferences.write() {
        set(key, value ?: "")
    }
}
