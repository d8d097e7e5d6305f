package com.meizu.flyme.policy.sdk

import r0.a_2

/**
 * Holds the category version meant for PolicyDataStore.categoryVersionKey.
 */
internal class SavePolicyCategoryVersionWriter(private val version: Int) {

    suspend fun a_2.write() {
        i(PolicyDataStore.categoryVersionKey, version)
    }
}
