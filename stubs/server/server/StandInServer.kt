/*
 * Stand-in for the maker's servers (the account SDK's and the app's API, and their file downloads): one small HTTP
 * server on loopback (JDK com.sun.net.httpserver, an ephemeral port) that does the real work for the endpoints the
 * app calls. Accounts, tokens, verification codes, uploads, messages and feedback live in its memory. Paths are
 * those that UrlConstant and HttpConfig define, relative to the base address this server is reached at.
 */
package server

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

class StandInServer : AutoCloseable {
    /** One request as the handlers see it: path, query and body fields (JSON, form or multipart), files, headers. */
    class Call(val path: String, val method: String, val query: Map<String, String>, val body: JSONObject,
               val files: Map<String, ByteArray>, val headers: Map<String, String>, val account: Account?) {
        fun field(name: String): String? = body.getString(name) ?: query[name]
    }

    class Reply(val status: Int, val body: ByteArray, val type: String = "application/json;charset=utf-8")

    class Account(val id: String, var email: String, var password: String) {
        var userName = email.substringBefore('@')
        var profilePicture = ""
        val messages = ArrayList<JSONObject>()
    }

    private val http: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val routes = LinkedHashMap<String, (Call) -> Reply>()
    private val ids = AtomicInteger(1000)

    val accounts = ConcurrentHashMap<String, Account>()            // by e-mail
    val tokens = ConcurrentHashMap<String, Account>()              // access token -> account
    val refreshTokens = ConcurrentHashMap<String, Account>()
    /** The verification codes issued, by e-mail and purpose: what the user would read in the mail. */
    val codes = ConcurrentHashMap<String, String>()
    val files = ConcurrentHashMap<String, ByteArray>()             // download path -> bytes
    val feedback = ArrayList<JSONObject>()
    val logs = ArrayList<JSONObject>()

    val baseUrl: String get() = "http://127.0.0.1:${http.address.port}/"

    init {
        http.createContext("/") { exchange -> serve(exchange) }
        http.executor = java.util.concurrent.Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
    }

    fun start(): StandInServer = apply { http.start() }

    override fun close() = http.stop(0)

    fun route(path: String, handler: (Call) -> Reply) { routes[path.trimStart('/')] = handler }

    fun nextId(): String = ids.incrementAndGet().toString()

    fun newToken(account: Account): String = UUID.randomUUID().toString().replace("-", "").also { tokens[it] = account }

    fun issueCode(email: String, type: String): String =
        (100000 + (Math.random() * 900000).toInt()).toString().also { codes["$email/$type"] = it; println("[server] code for $email ($type): $it") }

    fun takeCode(email: String, type: String, code: String?): Boolean = code != null && codes.remove("$email/$type", code)

    private fun serve(exchange: HttpExchange) {
        val reply = try {
            val path = exchange.requestURI.path.trimStart('/')
            val handler = routes[path]
            val file = files[path]
            if (handler == null && file != null) bytes(file)
            else if (handler == null) json(404, JSONObject().fluentPut("code", 404).fluentPut("msg", "no such path: $path"))
            else handler(parse(exchange, path))
        } catch (e: Exception) {
            e.printStackTrace()
            json(500, JSONObject().fluentPut("code", 500).fluentPut("msg", e.toString()))
        }
        exchange.responseHeaders.add("Content-Type", reply.type)
        // a HEAD reply tells the length (downloaders ask it so); the JDK server leaves it out unless set here
        if (exchange.requestMethod == "HEAD") exchange.responseHeaders.add("Content-Length", reply.body.size.toString())
        exchange.sendResponseHeaders(reply.status, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        exchange.responseBody.use { it.write(reply.body) }
    }

    private fun parse(exchange: HttpExchange, path: String): Call {
        val query = form(exchange.requestURI.rawQuery)
        val raw = exchange.requestBody.readBytes()
        val type = exchange.requestHeaders.getFirst("Content-Type") ?: ""
        val files = HashMap<String, ByteArray>()
        val body = when {
            raw.isEmpty() -> JSONObject()
            type.startsWith("multipart/") -> multipart(raw, type.substringAfter("boundary=").trim('"'), files)
            type.contains("x-www-form-urlencoded") -> JSONObject(form(String(raw)).toMap())
            else -> runCatching { JSON.parseObject(String(raw, Charsets.UTF_8)) }.getOrNull() ?: JSONObject()
        }
        val headers = exchange.requestHeaders.entries.associate { it.key.lowercase() to (it.value.firstOrNull() ?: "") }
        val bearer = headers["authorization"]?.takeIf { it.startsWith("Bearer ") }?.removePrefix("Bearer ")
        return Call(path, exchange.requestMethod, query, body, files, headers, bearer?.let { tokens[it] })
    }

    private fun form(text: String?): Map<String, String> =
        text?.split('&')?.filter { it.isNotEmpty() }?.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        } ?: emptyMap()

    /** multipart/form-data: text parts become body fields, file parts go to [files]. */
    private fun multipart(raw: ByteArray, boundary: String, files: MutableMap<String, ByteArray>): JSONObject {
        val body = JSONObject()
        val text = String(raw, Charsets.ISO_8859_1)
        for (part in text.split("--$boundary")) {
            val head = part.substringBefore("\r\n\r\n", "")
            if (head.isEmpty()) continue
            val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: continue
            val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
            if (head.contains("filename=")) files[name] = content else body[name] = String(content, Charsets.UTF_8)
        }
        return body
    }

    companion object {
        fun json(status: Int, body: Any): Reply = Reply(status, JSON.toJSONString(body).toByteArray(Charsets.UTF_8))

        /** The envelope the app reads: {code, msg, data}, 2000 meaning success. */
        fun ok(data: Any? = null): Reply = json(200, JSONObject().fluentPut("code", 2000).fluentPut("msg", "success").fluentPut("data", data))

        fun fail(code: Int, msg: String): Reply = json(200, JSONObject().fluentPut("code", code).fluentPut("msg", msg))

        fun unauthorized(): Reply = json(401, JSONObject().fluentPut("code", 401).fluentPut("msg", "token invalid"))

        fun bytes(data: ByteArray, type: String = "application/octet-stream"): Reply = Reply(200, data, type)

        fun array(vararg items: Any): JSONArray = JSONArray(items.toMutableList())
    }
}
