/*
 * The account server's endpoints (part of the server stand-in): OAuth-style login and token refresh, register,
 * e-mail verification codes, user info, password change and reset, account deletion, statements, file and log
 * upload, and the app version list. Passwords arrive as the account SDK sends them (AES, the key the SDK and its
 * server share) and are kept in plain form here only to be compared.
 */
package server

import com.alibaba.fastjson.JSONObject
import server.StandInServer.Companion.array
import server.StandInServer.Companion.fail
import server.StandInServer.Companion.json
import server.StandInServer.Companion.ok
import java.net.URLDecoder
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/** Verification code purposes, as the SDK sends them. */
object CodeType { const val REGISTER = "1"; const val CHANGE_PASSWORD = "2"; const val DELETE = "3"; const val RESET = "4" }

/** The refusals' codes (the app shows its own text for each: string http_code<code>). 401: token unknown or expired. */
object AccountError {
    const val WRONG_LOGIN = 1001; const val EMAIL_TAKEN = 1002; const val EMAIL_UNKNOWN = 1003; const val WRONG_CODE = 1004
    const val PASSWORD_MISMATCH = 1005; const val WRONG_OLD_PASSWORD = 1006; const val INVALID_EMAIL = 1007
    const val TOKEN_INVALID = 401
}

/** The statement bodies by type (21 service agreement, 22 privacy, 23 third-party). */
val statements = mutableMapOf(
    "21" to "<h3>User agreement</h3><p>Terms of using the app and its services.</p>",
    "22" to "<h3>Privacy policy</h3><p>What the app collects and why.</p>",
    "23" to "<h3>Third-party notices</h3><p>Libraries used by the app.</p>",
)

/** The newest app version the version list offers, and where to get it. */
var appVersionCode = 2420
var appDownloadPage = "https://store.example/tc001"

fun decryptPassword(value: String?): String? {
    var v = value ?: return null
    repeat(2) {
        try {
            val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
            cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec("lms-sdk-pass-key".toByteArray(), "AES"))
            return String(cipher.doFinal(Base64.getDecoder().decode(v)), Charsets.UTF_8)
        } catch (e: Exception) {
            v = URLDecoder.decode(v, "UTF-8")
        }
    }
    return null
}

/** The account server's answer to an unknown or expired token: the envelope's code 401, which makes the SDK sign out. */
fun tokenInvalid() = fail(AccountError.TOKEN_INVALID, "token invalid")

fun StandInServer.userInfo(a: StandInServer.Account): JSONObject = JSONObject()
    .fluentPut("dorritroId", a.id).fluentPut("email", a.email).fluentPut("userName", a.userName)
    .fluentPut("profilePicture", a.profilePicture).fluentPut("url", a.profilePicture)

fun StandInServer.accountRoutes(prefix: String = "api/v1/") {
    route(prefix + "auth/oauth/token") { call ->
        val account = when (call.field("grant_type")) {
            "refresh_token" -> refreshTokens.remove(call.field("refresh_token") ?: "")
                ?: return@route json(200, JSONObject().fluentPut("code", AccountError.TOKEN_INVALID).fluentPut("msg", "refresh token invalid"))
            else -> {
                val a = accounts[call.field("username") ?: ""]
                if (a == null || a.password != decryptPassword(call.field("password")))
                    return@route json(200, JSONObject().fluentPut("code", AccountError.WRONG_LOGIN).fluentPut("msg", "Wrong e-mail or password"))
                a
            }
        }
        val refresh = newToken(account).also { tokens.remove(it) }
        refreshTokens[refresh] = account
        json(200, JSONObject().fluentPut("access_token", newToken(account)).fluentPut("token_type", "bearer")
            .fluentPut("refresh_token", refresh).fluentPut("expires_in", 43200).fluentPut("scope", "server")
            .fluentPut("license", "").fluentPut("user_id", account.id.toLong()).fluentPut("user_info", userInfo(account)))
    }
    route(prefix + "user/sendEmailCode") { call ->
        val email = call.field("email") ?: ""
        val type = call.field("type") ?: ""
        if (!email.matches(Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))) return@route fail(AccountError.INVALID_EMAIL, "Invalid e-mail")
        if (type == CodeType.REGISTER && accounts.containsKey(email)) return@route fail(AccountError.EMAIL_TAKEN, "E-mail already registered")
        if (type != CodeType.REGISTER && !accounts.containsKey(email)) return@route fail(AccountError.EMAIL_UNKNOWN, "E-mail not registered")
        issueCode(email, type)
        ok()
    }
    route(prefix + "user/register") { call ->
        val email = call.field("email") ?: call.field("account") ?: ""
        val password = decryptPassword(call.field("password"))
        when {
            accounts.containsKey(email) -> fail(AccountError.EMAIL_TAKEN, "E-mail already registered")
            password.isNullOrEmpty() || password != decryptPassword(call.field("confirmPassword")) -> fail(AccountError.PASSWORD_MISMATCH, "Passwords do not match")
            !takeCode(email, CodeType.REGISTER, call.field("validateCode")) -> fail(AccountError.WRONG_CODE, "Wrong verification code")
            else -> { accounts[email] = StandInServer.Account(nextId(), email, password); ok() }
        }
    }
    route(prefix + "user/forgetPassword") { call ->
        val account = accounts[call.field("email") ?: ""] ?: return@route fail(AccountError.EMAIL_UNKNOWN, "E-mail not registered")
        val password = decryptPassword(call.field("password"))
        when {
            password.isNullOrEmpty() || password != decryptPassword(call.field("confirmPassword")) -> fail(AccountError.PASSWORD_MISMATCH, "Passwords do not match")
            !takeCode(account.email, CodeType.RESET, call.field("validateCode")) -> fail(AccountError.WRONG_CODE, "Wrong verification code")
            else -> { account.password = password; ok() }
        }
    }
    route(prefix + "user/info") { call -> call.account?.let { ok(userInfo(it)) } ?: tokenInvalid() }
    route(prefix + "user/update") { call ->
        val account = call.account ?: return@route tokenInvalid()
        (call.field("userName") ?: call.field("nickname"))?.let { account.userName = it }   // the app API sends nickname
        (call.field("profilePicture") ?: call.field("headIcon"))?.let { account.profilePicture = it }   // and headIcon
        ok(userInfo(account))
    }
    route(prefix + "user/updatePassword") { call ->
        val account = call.account ?: return@route tokenInvalid()
        val password = decryptPassword(call.field("password"))
        val old = call.field("oldPwd")
        val code = call.field("validateCode")
        when {
            password.isNullOrEmpty() || password != decryptPassword(call.field("confirmPassword")) -> fail(AccountError.PASSWORD_MISMATCH, "Passwords do not match")
            old != null && decryptPassword(old) != account.password -> fail(AccountError.WRONG_OLD_PASSWORD, "Wrong old password")
            old == null && !takeCode(account.email, CodeType.CHANGE_PASSWORD, code) -> fail(AccountError.WRONG_CODE, "Wrong verification code")
            else -> { account.password = password; ok() }
        }
    }
    route(prefix + "user/delete") { call ->
        val account = call.account ?: return@route tokenInvalid()
        if (!takeCode(account.email, CodeType.DELETE, call.field("validateCode"))) return@route fail(AccountError.WRONG_CODE, "Wrong verification code")
        accounts.remove(account.email)
        tokens.values.removeIf { it === account }
        refreshTokens.values.removeIf { it === account }
        ok()
    }
    route(prefix + "statement/latest") { call ->
        val html = statements[call.field("type")] ?: return@route fail(400, "Unknown statement type")
        ok(JSONObject().fluentPut("htmlContent", html))
    }
    route(prefix + "file/upload") { call ->
        call.account ?: return@route tokenInvalid()
        val data = call.files["file"] ?: return@route fail(400, "No file")
        val id = nextId()
        val path = "files/$id"
        files[path] = data
        ok(JSONObject().fluentPut("id", id).fluentPut("fileSecret", baseUrl + path).fluentPut("url", baseUrl + path))
    }
    route(prefix + "file/uploadLog") { call ->
        call.account ?: return@route tokenInvalid()
        val data = call.files["file"] ?: return@route fail(400, "No file")
        val id = nextId()
        synchronized(logs) { logs.add(JSONObject(call.body.toMutableMap()).fluentPut("size", data.size).fluentPut("fileSecret", id)) }
        ok(JSONObject().fluentPut("id", id).fluentPut("fileSecret", id))
    }
    route(prefix + "app/version") { _ ->
        ok(array(JSONObject().fluentPut("versionCode", appVersionCode).fluentPut("downloadPageUrl", appDownloadPage)
            .fluentPut("softConfigOtherTypeVOList", array())))
    }
}
