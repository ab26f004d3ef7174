// Stand-in for the ktor HTTP client (a library of the maker): a response as received.
package io.ktor.client.statement

/**
 * The status is a plain number here, not ktor's HttpStatusCode.
 */
class HttpResponse(val status: Int, val headers: Map<String, List<String>>, val bodyText: String)
