/*
 * Holds the request payload that records a change in trace consent, with kotlinx.serialization
 * turning it to and from a wire format. Value equality, hashing and the string form are written
 * out by hand and cover all nine fields. A nested Builder and a top-level inline function of the
 * same name let callers set the fields inside a block. The nested ConsentType enum uses its own
 * serializer, which maps unrecognised strings to a fallback entry instead of failing.
 */
package cloud.ellaza.trace.consent.storage.client.model

import kotlin.properties.Delegates
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * The constructor parameters that have defaults may be absent when decoding and then take those
 * defaults.
 */
@Serializable
public class CreateTraceConsentRequest(
  public val machineId: String,
  public val ideName: String,
  public val ideVersion: String,
  public val consentType: ConsentType,
  public val consentState: ConsentState,
  public val changedAt: Long,
  public val previousConsentState: ConsentState? = null,
  public val previousChangedAt: Long? = null,
  public val licenseChanged: Boolean? = false,
) {
  override fun toString(): String = buildString {
    append("CreateTraceConsentRequest(")
    append("machineId=$machineId, ")
    append("ideName=$ideName, ")
    append("ideVersion=$ideVersion, ")
    append("consentType=$consentType, ")
    append("consentState=$consentState, ")
    append("changedAt=$changedAt, ")
    append("previousConsentState=$previousConsentState, ")
    append("previousChangedAt=$previousChangedAt, ")
    append("licenseChanged=$licenseChanged")
    append(")")
  }

  /**
   * Compares every field, including the nullable ones, so two requests are equal only when all
   * nine values match.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true

    if (other !is CreateTraceConsentRequest) return false

    if (machineId != other.machineId) return false
    if (ideName != other.ideName) return false
    if (ideVersion != other.ideVersion) return false
    if (consentType != other.consentType) return false
    if (consentState != other.consentState) return false
    if (changedAt != other.changedAt) return false
    if (previousConsentState != other.previousConsentState) return false
    if (previousChangedAt != other.previousChangedAt) return false
    if (licenseChanged != other.licenseChanged) return false

    return true
  }

  /**
   * Uses the same fields as equals, so equal requests hash alike, and a null field contributes 0
   * at its step.
   */
  override fun hashCode(): Int {
    var result = machineId.hashCode()
    result = 31 * result + ideName.hashCode()
    result = 31 * result + ideVersion.hashCode()
    result = 31 * result + consentType.hashCode()
    result = 31 * result + consentState.hashCode()
    result = 31 * result + changedAt.hashCode()
    result = 31 * result + (previousConsentState?.hashCode() ?: 0)
    result = 31 * result + (previousChangedAt?.hashCode() ?: 0)
    result = 31 * result + (licenseChanged?.hashCode() ?: 0)
    return result
  }

  /**
   * The lateinit and notNull properties must be assigned before build runs, or reading them
   * throws.
   */
  public class Builder {
    public lateinit var machineId: String

    public lateinit var ideName: String

    public lateinit var ideVersion: String

    public lateinit var consentType: ConsentType

    public lateinit var consentState: ConsentState

    /**
     * Long cannot be lateinit, so Delegates.notNull enforces the same must-set rule and throws
     * IllegalStateException if it is read unset.
     */
    public var changedAt: Long by Delegates.notNull()

    public var previousConsentState: ConsentState? = null

    public var previousChangedAt: Long? = null

    /**
     * Defaults to null, unlike the constructor default of false, so a request built through the
     * block has null here unless it is set.
     */
    public var licenseChanged: Boolean? = null

    /**
     * PublishedApi lets the public inline builder function call this internal method.
     */
    @PublishedApi
    internal fun build(): CreateTraceConsentRequest = CreateTraceConsentRequest(
          machineId = machineId,
          ideName = ideName,
          ideVersion = ideVersion,
          consentType = consentType,
          consentState = consentState,
          changedAt = changedAt,
          previousConsentState = previousConsentState,
          previousChangedAt = previousChangedAt,
          licenseChanged = licenseChanged,
      )
  }

  /**
   * Values: [NONCOMMERCIAL,OTHER]
   */
  @Serializable(with = ConsentType.Serializer::class)
  public enum class ConsentType(
    public val `value`: String,
  ) {
    @SerialName(value = "NONCOMMERCIAL")
    NONCOMMERCIAL("NONCOMMERCIAL"),
    @SerialName(value = "OTHER")
    OTHER("OTHER"),
    /**
     * Receives any decoded string that matches no other entry.
     */
    @SerialName(value = "unknown_default_open_api")
    unknown_default_open_api("unknown_default_open_api"),;

    public object Serializer : KSerializer<ConsentType> {
      private val baseSerializer: KSerializer<String> = String.serializer()

      /**
       * Reuses the String descriptor, so the enum is a plain string on the wire.
       */
      override val descriptor: SerialDescriptor = baseSerializer.descriptor

      /**
       * Scans entries for a matching value property and ignores the SerialName annotations; for
       * example, "COMMERCIAL" matches nothing and yields unknown_default_open_api.
       */
      override fun deserialize(decoder: Decoder): ConsentType {
        val `value` = decoder.decodeSerializableValue(baseSerializer)
        return entries.firstOrNull {
          it.value == `value`
        } ?: unknown_default_open_api
      }

      override fun serialize(encoder: Encoder, `value`: ConsentType) {
        encoder.encodeSerializableValue(baseSerializer, `value`.value)
      }
    }
  }
}

/**
 * Runs the block on a fresh Builder, then builds; for example, a block that sets only the five
 * lateinit fields and changedAt yields a request with licenseChanged null.
 */
public inline fun CreateTraceConsentRequest(block: CreateTraceConsentRequest.Builder.() -> Unit): CreateTraceConsentRequest {
  val builder = CreateTraceConsentRequest.Builder()
  builder.block()
  return builder.build()
}
