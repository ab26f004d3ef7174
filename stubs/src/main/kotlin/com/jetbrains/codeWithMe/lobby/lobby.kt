// Stand-in for the collaboration lobby's protocol: the messages the lobby server and its clients exchange (JSON).
package com.jetbrains.codeWithMe.lobby

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import java.net.URI

object UriSerializer : KSerializer<URI> {
  override val descriptor = PrimitiveSerialDescriptor("URI", PrimitiveKind.STRING)
  override fun serialize(encoder: Encoder, value: URI) = encoder.encodeString(value.toString())
  override fun deserialize(decoder: Decoder): URI = URI(decoder.decodeString())
}

@Serializable
enum class CodeWithMeFeature { WsRelay, Peer2PeerQuic, JitsiTelephony, DirectTcp, TurnRelayQuic, ShortLinks }

@Serializable
enum class CodeWithMeTransport { WsRelay, TurnRelayQuic, Peer2PeerQuic, DirectTcp, Unknown }

/** A value the lobby sends encrypted. */
@Serializable
data class LobbySecret(val value: String)

@Serializable
data class StunTurnServer(val uri: String, val username: LobbySecret? = null, val password: LobbySecret? = null)

@Serializable
data class ServerInfoResponse(val lobbyServerBuildNumber: String, val enabledFeatures: List<CodeWithMeFeature>, val stunServers: List<StunTurnServer>)

@Serializable
data class TurnAllocationInfo(val relayedAddress: String)

@Serializable
data class CreateSessionRequest(
  val hostFingerprint: String,
  val existingSessionId: String? = null,
  val existingSessionUpdateToken: String? = null,
  val directTcpLocalPort: Int? = null,
  val hostPeer2PeerQuicEndpoint: String? = null,
  val turnAllocationInfo: TurnAllocationInfo? = null,
  val relayEnabled: Boolean,
  val jitsiTelephonyEnabled: Boolean,
  val forceRegion: String? = null,
)

@Serializable
data class WsRelayInfo(val httpHeaders: Map<String, String>, @Serializable(with = UriSerializer::class) val controlChannelEndpoint: URI, val acceptChannelEndpointPrefix: String)

@Serializable
data class CreateSessionResponse(
  val sessionId: String,
  val sessionUpdateToken: String? = null,
  @Serializable(with = UriSerializer::class) val joinUrl: URI,
  val nextHeartbeatIntervalMs: Int? = null,
  @Serializable(with = UriSerializer::class) val listenForClientConnectionEndpoint: URI,
  val wsRelay: WsRelayInfo? = null,
  val jitsiRoomUrl: String? = null,
  val hostFeaturesToEnable: List<CodeWithMeFeature> = emptyList(),
  val sessionOwnerToken: LobbySecret? = null,
  val maxConcurrentGuests: Int? = null,
)

@Serializable
data class HeartbeatResponse(val nextHeartbeatIntervalMs: Int? = null, val freeSessionRemainingTimeMs: Long? = null)

@Serializable
data class ClientConnectionReport(val transport: CodeWithMeTransport, val installId: String, val moniker: String? = null, val subject: String? = null,
                                  val connectedMs: Long? = null, val reason: String? = null)

/** What the lobby hands a guest that joins a session: the host's direct port and the guest's signed session token. */
@Serializable
data class JoinResponse(val directTcpPort: Int?, val sessionToken: SessionToken)

@Serializable
data class SessionToken(val sessionId: String, val subject: String? = null, val userName: String? = null, val email: String? = null)
