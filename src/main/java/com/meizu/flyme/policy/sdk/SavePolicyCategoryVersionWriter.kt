/*
 * Writes the category version integer to the shared category version key inside a DataStore edit.
 */
package com.meizu.flyme.policy.sdk

import androidx.datastore.preferences.core.MutablePreferences

internal class SavePolicyCategoryVersionWriter(private val version: Int) {

    suspend fun MutablePreferences.write() {
        set(PolicyDataStore.categoryVersionKey, version)
    }
}
