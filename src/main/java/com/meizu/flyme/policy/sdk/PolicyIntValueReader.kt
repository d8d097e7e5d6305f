/*
 * Reads one int from the policy DataStore and falls back to 0.
 */
package com.meizu.flyme.policy.sdk

import android.content.Context
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map

suspend fun policyIntValueReader(context: Context): Int {
    // Only the first preferences snapshot is read, so an unset key or a flow that ends without
    // emitting gives 0.
    return PolicyDataStore.cardStateStore(context).data.map {
        it[PolicyDataStore.intValueKey]
    }.firstOrNull() ?: 0
}
