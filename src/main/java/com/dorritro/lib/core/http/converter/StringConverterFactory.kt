/*
 * A Retrofit converter factory that handles only the String type. Responses declared as String
 * receive the raw body text, and String request bodies are sent as text/plain. For every other
 * type it returns null, so Retrofit moves on to the next registered factory, and its order in that
 * list decides precedence.
 */
package com.dorritro.lib.core.http.converter

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

class StringConverterFactory : Converter.Factory() {

    companion object {
        fun create(): StringConverterFactory = StringConverterFactory()
        /**
         * Parsing the fixed "text/plain" literal succeeds, so this holds a real media type rather
         * than null.
         */
        private val MEDIA_TYPE: MediaType? = "text/plain".toMediaTypeOrNull()
    }

    override fun responseBodyConverter(
      type: Type,
      annotations: Array<Annotation>,
      retrofit: Retrofit
    ): Converter<ResponseBody, *>? {
        if (String::class.java == type) {
            // string() reads the whole body into memory and closes it.
            return Converter<ResponseBody, String?> { body -> body.string() }
        }
        return null
    }

    override fun requestBodyConverter(
      type: Type,
      parameterAnnotations: Array<Annotation?>?,
      methodAnnotations: Array<Annotation?>?,
      retrofit: Retrofit?
    ): Converter<*, RequestBody>? {
        if (String::class.java == type) {
            return Converter<String, RequestBody> { value ->
                value.toRequestBody(MEDIA_TYPE)
            }
        }
        // Returning null signals "not handled here", letting later factories convert other types.
        return null
    }
}
