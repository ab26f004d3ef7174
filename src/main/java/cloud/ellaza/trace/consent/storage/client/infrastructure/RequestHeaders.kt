/*
 * Holds two header-name string constants as compile-time values.
 */
package cloud.ellaza.trace.consent.storage.client.infrastructure

object RequestHeaders {
  const val LEGACYAUTH: String = "legacyAuth"
  const val X_LEGACY_AUTHORIZATION: String = "X-Legacy-Authorization"
}
