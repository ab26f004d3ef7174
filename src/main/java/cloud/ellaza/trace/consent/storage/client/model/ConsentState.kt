/*
 * Maps consent states to and from plain JSON strings through a custom serializer that reads and
 * writes each entry's value property. Input that matches no listed value decodes to the fallback
 * entry instead of failing.
 */
package cloud.ellaza.trace.consent.storage.client.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@Serializable(ConsentState.Serializer::class)
enum class ConsentState(
  val value: String,
) {
  @SerialName(value = "ENABLED") ENABLED("ENABLED"),
  @SerialName(value = "DISABLED") DISABLED("DISABLED"),
  @SerialName(value = "SELECTIVE") SELECTIVE("SELECTIVE"),
  @SerialName(value = "unknown_default_open_api") unknown_default_open_api("unknown_default_open_api");

  internal object Serializer : KSerializer<ConsentState> {
    private val baseSerializer = String.serializer()

    /**
     * Reusing the String descriptor makes each state appear as a primitive string, not as an
     * object.
     */
    override val descriptor: SerialDescriptor = baseSerializer.descriptor

    override fun deserialize(decoder: Decoder): ConsentState {
      val value = decoder.decodeSerializableValue(baseSerializer)
      // Matching is exact and case-sensitive, so "enabled" matches nothing and yields
      // unknown_default_open_api; decoding never throws for an unlisted string.
      return ConsentState.entries.firstOrNull { it.value == value } ?: ConsentState.unknown_default_open_api
    }

    override fun serialize(
      encoder: Encoder,
      value: ConsentState,
    ) {
      encoder.encodeSerializableValue(baseSerializer, value.value)
    }
  }
}
