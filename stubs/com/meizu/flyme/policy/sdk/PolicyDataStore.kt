/*
 * Stand-in for the privacy-policy SDK's com.meizu.flyme.policy.sdk.PolicyDataStore (the maker's SDK, not
 * served by any registry): the SDK's Preferences DataStore (one file in the app's files folder, reached
 * as store and as cardStateStore) and the keys the SDK's pieces read and write.
 */
package com.meizu.flyme.policy.sdk

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import java.io.File

object PolicyDataStore {
    /** the category version of the policy last agreed to */
    val categoryVersionKey = intPreferencesKey("policy_category_version")
    /** the state store's int value (read by policyIntValueReader) */
    val intValueKey = intPreferencesKey("policy_int_value")
    /** whether the local policy files have been synced */
    val syncFinishedKey = booleanPreferencesKey("policy_sync_finished")
    /** the policy text value */
    val policyKey = stringPreferencesKey("policy_value")
    /** the read-clipboard permission status (ReadClipboardUtils values) */
    val readClipboardKey = intPreferencesKey("policy_read_clipboard")
    /** whether the last operate record reached the server */
    val operateKey = booleanPreferencesKey("policy_operate")
    /** the operate record request (JSON) kept to be sent again */
    val operateJsonKey = stringPreferencesKey("policy_operate_json")

    // one DataStore per file for the whole process (DataStore allows no second instance on a file)
    private val stores = HashMap<String, DataStore<Preferences>>()

    fun store(context: Context): DataStore<Preferences> = open(context, "policy_sdk")

    /** The same store under the other name some of the SDK's pieces use (they read what the others write). */
    fun cardStateStore(context: Context): DataStore<Preferences> = store(context)

    @Synchronized
    private fun open(context: Context, name: String): DataStore<Preferences> {
        val file = File(context.applicationContext.filesDir, "datastore/$name.preferences_pb")
        return stores.getOrPut(file.absolutePath) {
            PreferenceDataStoreFactory.create(produceFile = { file })
        }
    }
}
