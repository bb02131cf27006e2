/*
 * The app API's endpoints that the app itself starts (part of the server stand-in): the newest app version and the
 * statement addresses. The other app-API paths are registered from the files beside this one.
 */
package server

import com.alibaba.fastjson.JSONObject
import server.StandInServer.Companion.fail
import server.StandInServer.Companion.ok

fun StandInServer.appRoutes(prefix: String = "api/v1/") {
    route(prefix + "app/version/latest") { _ ->
        ok(JSONObject().fluentPut("versionCode", appVersionCode).fluentPut("versionName", "")
            .fluentPut("upgradeFlag", 0).fluentPut("url", appDownloadPage))
    }
    route(prefix + "app/statement") { call ->
        val type = call.field("type") ?: ""
        if (statements[type] == null) return@route fail(400, "Unknown statement type")
        files["statements/$type.html"] = statements[type]!!.toByteArray()
        ok(JSONObject().fluentPut("url", baseUrl + "statements/$type.html"))
    }
}

/** Every endpoint the app calls. */
fun StandInServer.withAllRoutes(): StandInServer = apply {
    accountRoutes()
    appRoutes()
    userRoutes()
    feedbackRoutes()
    packageRoutes()
}
