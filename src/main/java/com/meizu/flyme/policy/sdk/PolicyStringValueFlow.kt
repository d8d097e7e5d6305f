/*
 * Turns a DataStore preferences flow into a flow of one string value, emitting that key's value
 * for each snapshot the source emits.
 */
package com.meizu.flyme.policy.sdk

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PolicyStringValueFlow(
    private val source: Flow<Preferences>,
    private val key: Preferences.Key<String>
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        source.collect { value ->
            val result = value.get(key)
            // An unset key emits null instead of skipping the snapshot.
            collector.emit(result)
        }
    }
}
