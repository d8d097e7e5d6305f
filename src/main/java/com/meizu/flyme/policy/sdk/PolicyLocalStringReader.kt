package com.meizu.flyme.policy.sdk

import android.content.Context
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.firstOrNull

suspend fun policyLocalStringReader(context: Context, key: String): String {
    // The "local_" prefix is added here, so callers pass the bare key. A stored literal "null"
    // also comes back as "".
    val set = PolicyStringValueFlow(PolicyDataStore.cardStateStore(context).data, stringPreferencesKey("local_$key")).firstOrNull().toString()
    // a missing value turns into the text "null" and is reported as empty
    return if ("null" == set) {
        ""
    } else set
}
