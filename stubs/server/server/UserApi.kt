/*
 * The app API's user and message endpoints (part of the server stand-in): password change and the account's
 * messages, reached with the account's bearer token. The app API's user/info and user/update share their paths with
 * the account server's, so AccountApi.kt serves them for both. Messages are what the service posted to the account
 * (postMessage), newest first.
 */
package server

import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import server.StandInServer.Companion.fail
import server.StandInServer.Companion.ok
import server.StandInServer.Companion.unauthorized
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/** A password as the app sends it (AESUtils.encryptPass: AES with the key the app and its server share, Base64). */
fun decryptAppPassword(value: String?): String? = try {
    val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
    cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec("tc001-pass-key16".toByteArray(), "AES"))
    String(cipher.doFinal(Base64.getDecoder().decode(value)), Charsets.UTF_8)
} catch (e: Exception) {
    null
}

/** A message the service sends to the account. */
fun StandInServer.postMessage(account: StandInServer.Account, title: String, content: String): JSONObject =
    JSONObject().fluentPut("id", nextId()).fluentPut("title", title).fluentPut("content", content)
        .fluentPut("createTime", SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date())).fluentPut("status", 0)
        .also { synchronized(account.messages) { account.messages.add(0, it) } }

fun StandInServer.userRoutes(prefix: String = "api/v1/") {
    route(prefix + "user/password") { call ->
        val account = call.account ?: return@route unauthorized()
        val password = decryptAppPassword(call.field("password"))
        if (password.isNullOrEmpty()) return@route fail(400, "Invalid password")
        account.password = password
        ok()
    }
    route(prefix + "message/list") { call ->
        val account = call.account ?: return@route unauthorized()
        val page = call.field("page")?.toIntOrNull() ?: 1
        val size = call.field("pageSize")?.toIntOrNull() ?: 10
        if (page < 1 || size < 1) return@route fail(400, "Invalid page")
        synchronized(account.messages) {
            val from = minOf((page - 1) * size, account.messages.size)
            ok(JSONArray(account.messages.subList(from, minOf(from + size, account.messages.size)).toMutableList<Any>()))
        }
    }
    route(prefix + "message/read") { call ->
        val account = call.account ?: return@route unauthorized()
        val message = synchronized(account.messages) { account.messages.find { it.getString("id") == call.field("id") } }
            ?: return@route fail(404, "No such message")
        message["status"] = 1
        ok()
    }
}
