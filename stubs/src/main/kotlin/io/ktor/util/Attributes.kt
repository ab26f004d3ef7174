// Stand-in for ktor's utilities (a library of the maker): typed attributes carried by a request.
package io.ktor.util

class AttributeKey<T : Any>(val name: String)

class Attributes {
  private val values = LinkedHashMap<AttributeKey<*>, Any>()

  fun <T : Any> put(key: AttributeKey<T>, value: T) {
    values[key] = value
  }

  @Suppress("UNCHECKED_CAST")
  fun <T : Any> getOrNull(key: AttributeKey<T>): T? = values[key] as T?
}
