/*
 * Checks that SignTool.getUrl appends appkey, a 16-character alphanumeric nonceStr, the caller's
 * parameters and a timestamp in key order, followed by a sign parameter. The test then recomputes
 * the sign independently and compares.
 */
package com.dorritro.lib.core.http

import com.dorritro.lib.core.config.HttpConfig
import com.dorritro.lib.core.http.tool.SignTool
import java.security.MessageDigest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The app API checks each request's sign: MD5 of the key-sorted parameters and the app secret. */
class SignToolTest {

    @Test
    fun signedUrlCarriesSortedParamsAndTheirMd5WithTheSecret() {
        val url = SignTool.getUrl("http://127.0.0.1/api/v1/package/latest", sortedMapOf("sn" to "TC001A11000001"))
        val (base, query) = url.split("?", limit = 2)
        assertEquals("http://127.0.0.1/api/v1/package/latest", base)
        val params = query.split("&").filter { it.isNotEmpty() }.map { it.substringBefore("=") to it.substringAfter("=") }
        // Keys come out in ASCII order, so appkey, nonceStr, sn and timestamp, with sign appended
        // after them rather than sorted in.
        assertEquals(listOf("appkey", "nonceStr", "sn", "timestamp", "sign"), params.map { it.first })
        val p = params.toMap()
        assertEquals(HttpConfig.APP_KEY, p["appkey"])
        assertTrue(p["nonceStr"]!!.matches(Regex("[a-zA-Z0-9]{16}")))
        // The signed text is every pair except sign, each written as key=value&, followed by
        // appSecret=<secret>.
        val signed = params.dropLast(1).joinToString("") { "${it.first}=${it.second}&" } + "appSecret=${HttpConfig.APP_SECRET}"
        // The digest is written as lowercase hex, two digits per byte, which is the form the sign
        // parameter is compared against.
        val md5 = MessageDigest.getInstance("MD5").digest(signed.toByteArray()).joinToString("") { "%02x".format(it) }
        assertEquals(md5, p["sign"])
    }
}
