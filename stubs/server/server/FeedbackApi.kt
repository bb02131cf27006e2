/*
 * The app API's feedback endpoint (part of the server stand-in): a signed-in user's feedback (title, text and the
 * reference of the log file uploaded with it) is kept in the server's feedback list.
 */
package server

import com.alibaba.fastjson.JSONObject
import server.StandInServer.Companion.fail
import server.StandInServer.Companion.ok
import server.StandInServer.Companion.unauthorized

fun StandInServer.feedbackRoutes(prefix: String = "api/v1/") {
    route(prefix + "feedback") { call ->
        val account = call.account ?: return@route unauthorized()
        val content = call.field("content")
        if (content.isNullOrBlank()) return@route fail(400, "No feedback text")
        synchronized(feedback) {
            feedback.add(JSONObject().fluentPut("user", account.id).fluentPut("title", call.field("title"))
                .fluentPut("content", content).fluentPut("fileSecret", call.field("fileSecret")))
        }
        ok()
    }
}
