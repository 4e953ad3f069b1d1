package com.welveno.startover_lib.net

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import okhttp3.ResponseBody
import retrofit2.Converter
import java.io.StringReader

/**
 * 自定义 json 转换器
 */
class ResponseBodyConverter<T>(private val gson: Gson, private val adapter: TypeAdapter<T>) :
    Converter<ResponseBody, T> {
    /**
     * The whole body is read into memory before parsing.
     */
    override fun convert(value: ResponseBody): T {
        // 先得到返回值的 string 值
        val response = value.string()
        // 将 string 值转换为 JsonReader，即可读的 Json
        val jsonReader = gson.newJsonReader(StringReader(response))
        try {
            // 将 JsonReader 转换为实际的对象
            return adapter.read(jsonReader)
        } finally {
            // 关闭流
            value.close()
            jsonReader.close()
        }
    }
}
