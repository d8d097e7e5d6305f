package com.meizu.flyme.policy.sdk

import r0.a_2

/**
 * Holds the flag meant for PolicyDataStore.syncFinishedKey. Nothing else is written.
 */
internal class SavePolicyBooleanWriter (private val value: Boolean) {

    suspend fun a_2.write() {
        i(PolicyDataStore.syncFinishedKey, value)
    }
}
