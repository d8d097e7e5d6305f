package com.meizu.flyme.policy.sdk

import r0.a_2
import r0.f

internal class SaveLocalCategoryMd5Writer(private val name: String, private val md5: String) {

    suspend fun a_2.write() {
        // For name "abc" the key string is "local_abc".
        i(f("local_$name"), md5)
    }
}
