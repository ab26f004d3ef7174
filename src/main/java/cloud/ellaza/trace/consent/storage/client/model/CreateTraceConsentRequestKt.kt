package cloud.ellaza.trace.consent.storage.client.model

/**
 * Same builder pattern: the block fills the builder, then build creates the request.
 */
public inline fun CreateTraceConsentRequest(block: CreateTraceConsentRequest.Builder.() -> Unit): CreateTraceConsentRequest {
  val builder = CreateTraceConsentRequest.Builder()
  builder.block()
  return builder.build()
}
