/*
 * Defines a serializable request with a machine id and description, plus value equality and a
 * readable toString over both fields. The top-level builder function creates instances: the
 * caller's block sets both lateinit properties, then build passes them to the constructor.
 */
package cloud.ellaza.trace.consent.storage.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class CorruptedTraceRequest(
  @SerialName(value = "machineId") val machineId: kotlin.String,
  @SerialName(value = "description") val description: kotlin.String,
) {
  override fun toString(): String =
    buildString {
      append("CorruptedTraceRequest(")
      append("machineId=$machineId, ")
      append("description=$description")
      append(")")
    }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is CorruptedTraceRequest) return false
    if (machineId != other.machineId) return false
    if (description != other.description) return false
    return true
  }

  override fun hashCode(): Int {
    var result = machineId.hashCode()
    // Uses the same two fields that equals compares, so equal requests get equal hashes.
    result = 31 * result + description.hashCode()
    return result
  }

  class Builder {
    lateinit var machineId: kotlin.String
    lateinit var description: kotlin.String

    /**
     * Reading an unset lateinit property throws, so build fails unless the block assigned both
     * fields.
     */
    @PublishedApi
    internal fun build(): CorruptedTraceRequest =
      CorruptedTraceRequest(
        machineId = machineId,
        description = description,
      )
  }
}

public inline fun CorruptedTraceRequest(block: CorruptedTraceRequest.Builder.() -> Unit): CorruptedTraceRequest {
  val builder = CorruptedTraceRequest.Builder()
  builder.block()
  return builder.build()
}
