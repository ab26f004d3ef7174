package cloud.ellaza.trace.consent.storage.client.model

/**
 * Builder-style factory; the block must set machineId and description before build runs.
 */
public inline fun CorruptedTraceRequest(block: CorruptedTraceRequest.Builder.() -> Unit): CorruptedTraceRequest {
  val builder = CorruptedTraceRequest.Builder()
  builder.block()
  return builder.build()
}
