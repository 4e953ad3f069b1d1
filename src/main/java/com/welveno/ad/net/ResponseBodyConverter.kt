/*
 * Reads the whole response body into a string, then parses it with the Gson adapter for the target
 * type.
 */
package com.welveno.ad.net

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import java.io.StringReader
import okhttp3.ResponseBody
import retrofit2.Converter

internal class ResponseBodyConverter<T>(val gson: Gson, val adapter: TypeAdapter<T>) :
    Converter<ResponseBody, T> {

    override fun convert(value: ResponseBody): T {
        val data = value.string()
        val jsonReader = gson.newJsonReader(StringReader(data))
        try {
            return adapter.read(jsonReader)
        } finally {
            value.close()
            jsonReader.close()
        }
    }
}
