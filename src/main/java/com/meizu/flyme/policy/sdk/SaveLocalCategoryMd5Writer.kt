/*
 * Writes the md5 under the key local_ plus the name, so each name has its own entry; for example,
 * the name abc gives the key local_abc.
 */
package com.meizu.flyme.policy.sdk

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.stringPreferencesKey

internal class SaveLocalCategoryMd5Writer(private val name: String, private val md5: String) {

    suspend fun MutablePreferences.write() {
        set(stringPreferencesKey("local_$name"), md5)
    }
}
