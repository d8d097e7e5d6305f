/*
 * Adapts a Flow of DataStore Preferences into a Flow of Int; each collect wraps the downstream
 * collector and starts a fresh upstream collection.
 */
package com.meizu.flyme.policy.sdk

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

internal class PolicyReadStatusFlow(private val upstream: Flow<Preferences>) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        upstream.collect(PolicyReadStatusCollector(collector))
    }
}
