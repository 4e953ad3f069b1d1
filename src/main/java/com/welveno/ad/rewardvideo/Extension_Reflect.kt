/*
 * Reads the first type argument of an object's generic superclass, reducing a parameterized
 * argument to its raw class.
 */
package com.welveno.ad.rewardvideo

import java.lang.reflect.ParameterizedType

/**
 * @return class 创建实例
 */
@Suppress("UNCHECKED_CAST")
fun <T> getClazz(obj: Any): Class<T> {
    var type = (obj.javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]
    // class arrayList<T>
    if (type is ParameterizedType) type = type.rawType
    return type as Class<T>
}
