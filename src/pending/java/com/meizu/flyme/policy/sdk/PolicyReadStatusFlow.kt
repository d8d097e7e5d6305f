package com.meizu.flyme.policy.sdk

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import r0.d_2

/**
 * Each upstream element reaches the caller's collector only through PolicyReadStatusCollector.
 */
internal class PolicyReadStatusFlow(private val upstream: Flow<d_2>) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        upstream.collect(PolicyReadStatusCollector(collector))
    }
}
