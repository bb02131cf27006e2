package com.dorritro.lib.core.http

import com.dorritro.lib.core.bean.base.Resp

/**
 * Runs a request and lets through only a successful reply (code "2000"). A reply with code "401"
 * throws TokenInvalidException; any other code throws ServerException with the server's message.
 */
open class BaseRepository {

    /**
     * Exceptions thrown by block pass through unchanged. An empty msg counts as none, so the
     * message for the code is shown instead.
     */
    suspend fun <T> request(block: suspend () -> Resp<T>): Resp<T> {
        val resp = block()
        return when (resp.code) {
            "2000" -> resp
            "401" -> throw TokenInvalidException(ErrorCodeMsg.getMsg("401"))
            else -> throw ServerException(resp.msg?.ifEmpty { null } ?: ErrorCodeMsg.getMsg(resp.code))
        }
    }

    class TokenInvalidException(msg: String) : Exception(msg)

    class ServerException(msg: String) : Exception(msg)

    class HttpErrException(msg: String, val code: String, val url: String) : Exception(msg)
}
