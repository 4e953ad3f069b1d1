/*
 * Retrofit converter factory that gets a Gson TypeAdapter for each requested type and wraps it in
 * a response or request converter. Every converter shares the single Gson made in create().
 */
package com.welveno.startover_lib.net

import com.google.gson.Gson
import com.welveno.ad.net.RequestBodyConverter
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

/**
 * The private constructor leaves create() as the only way to build one.
 */
class CustomConverterFactory private constructor(val gson: Gson) : Converter.Factory() {

    companion object {
        fun create(): CustomConverterFactory = CustomConverterFactory(Gson())
    }

    override fun responseBodyConverter(
        type: Type, annotations: Array<Annotation>, retrofit: Retrofit
    ): Converter<ResponseBody, *> {
        // TypeToken keeps the full generic type, so List<String> gets an adapter for strings and
        // not just for List.
        val adapter = gson.getAdapter(TypeToken.get(type))
        return ResponseBodyConverter(gson, adapter)
    }

    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<Annotation>,
        methodAnnotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody> {
        val adapter = gson.getAdapter(TypeToken.get(type))
        return RequestBodyConverter(gson, adapter)
    }
}
