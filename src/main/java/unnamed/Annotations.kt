package unnamed

/** The red-packet services' names for Retrofit's form-post annotations. */
typealias mo2 = retrofit2.http.POST
/**
 * These are aliases only, so Retrofit sees the same annotations.
 */
typealias qx0 = retrofit2.http.FormUrlEncoded
typealias kt0 = retrofit2.http.FieldMap
/**
 * Keeps Kotlin from writing wildcards into a map parameter's type, which Retrofit rejects.
 */
typealias rj2 = JvmSuppressWildcards
