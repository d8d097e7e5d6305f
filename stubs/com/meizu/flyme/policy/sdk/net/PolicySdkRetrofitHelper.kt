/*
 * Stand-in for the privacy-policy SDK's com.meizu.flyme.policy.sdk.net.PolicySdkRetrofitHelper (the
 * maker's SDK, a Retrofit set-up): hands out the HTTP client of the policy server, which is the backend
 * address (com.elterix.net.BackendAddress) here.
 */
package com.meizu.flyme.policy.sdk.net

import com.elterix.net.BackendAddress
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

object PolicySdkRetrofitHelper {
    @JvmStatic
    fun getApiService(): Client = Client()

    /** GET with a query or POST with a JSON body to a path of the policy server; the reply body. */
    class Client {
        fun get(path: String, query: Map<String, Any?>): String {
            val q = query.filterValues { it != null }.entries.joinToString("&") {
                URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value.toString(), "UTF-8")
            }
            return send(URL(BackendAddress.get() + path + "?" + q), null, emptyMap())
        }

        fun post(path: String, json: String, headers: Map<String, String>): String =
            send(URL(BackendAddress.get() + path), json, headers)

        private fun send(url: URL, json: String?, headers: Map<String, String>): String {
            val c = url.openConnection() as HttpURLConnection
            try {
                c.connectTimeout = 10000
                c.readTimeout = 10000
                headers.forEach { (k, v) -> c.setRequestProperty(k, v) }
                if (json != null) {
                    c.requestMethod = "POST"
                    c.doOutput = true
                    c.setRequestProperty("Content-Type", "application/json")
                    c.outputStream.use { it.write(json.toByteArray()) }
                }
                if (c.responseCode != HttpURLConnection.HTTP_OK) {
                    throw java.io.IOException("HTTP " + c.responseCode + " from " + url.path)
                }
                val out = ByteArrayOutputStream()
                c.inputStream.use { it.copyTo(out) }
                return out.toString("UTF-8")
            } finally {
                c.disconnect()
            }
        }
    }
}
