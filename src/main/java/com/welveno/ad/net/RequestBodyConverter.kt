/*
 * Serializes a request value to JSON through its Gson adapter and wraps the bytes as a UTF-8 JSON
 * request body.
 */
package com.welveno.ad.net

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import java.io.OutputStreamWriter
import java.nio.charset.Charset
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import retrofit2.Converter

internal class RequestBodyConverter<T>(val gson: Gson, val adapter: TypeAdapter<T>) :
    Converter<T, RequestBody> {
    private val MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8")
    private val UTF_8 = Charset.forName("UTF-8")


    override fun convert(value: T): RequestBody? {
        val buffer = Buffer()
        val writer = OutputStreamWriter(buffer.outputStream(), UTF_8)
        val jsonWriter = gson.newJsonWriter(writer)
        adapter.write(jsonWriter, value)
        // Closing the JsonWriter flushes the OutputStreamWriter into the buffer. Reading the bytes
        // before this could miss output still buffered.
        jsonWriter.close()

        return RequestBody.create(MEDIA_TYPE, buffer.readByteString())
    }
}
