/*
 * Makes Guava's TypeToken capture the nullable Double type, which Kotlin and Guava can then read
 * at runtime.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.remote

import com.google.common.reflect.TypeToken

internal class NullableDoubleTypeToken : TypeToken<Double?>() {}
