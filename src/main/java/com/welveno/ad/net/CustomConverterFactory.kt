/*
 * Connects Gson to Retrofit in both directions. Each requested type gets a Gson TypeAdapter, which
 * is wrapped in RequestBodyConverter or ResponseBodyConverter.
 */
package com.welveno.ad.net

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

internal class CustomConverterFactory private constructor(val gson: Gson) :
    Converter.Factory() {

    /**
     * A converter is returned for every type and never null, so this factory takes every response
     * body before any factory added after it.
     */
    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *> {
        val typeAdapter = gson.getAdapter(TypeToken.get(type))
        return ResponseBodyConverter(gson, typeAdapter)
    }

    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<Annotation>,
        methodAnnotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody> {
        val adapter = gson.getAdapter(TypeToken.get(type))
        return RequestBodyConverter(gson, adapter)
    }


    companion object {
        /**
         * The private constructor makes this the only way to build one, and each call makes a new
         * default Gson.
         */
        fun create(): CustomConverterFactory {
            return CustomConverterFactory(Gson())
        }
    }
}
