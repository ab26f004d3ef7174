// Stand-in for ktor's HTTP basics (a library of the maker): request methods and the URL of a request.
package io.ktor.http

data class HttpMethod(val value: String) {
  companion object {
    fun parse(method: String): HttpMethod = HttpMethod(method.uppercase())
  }
}

class URLBuilder {
  private var url = ""

  /**
   * Keeps the text as given; ktor parses it into parts.
   */
  fun takeFrom(urlString: String) {
    url = urlString
  }

  fun buildString(): String = url
}
