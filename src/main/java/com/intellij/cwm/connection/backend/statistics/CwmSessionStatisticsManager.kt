/*
 * Keeps Code With Me session statistics for one project: the start time, the current and peak
 * guest counts and the disconnect count. sessionCreated must come before sessionEnded: it records
 * the start, logs the creation event and subscribes transport and port-forwarding listeners under
 * a per-session disposable. sessionEnded logs the finish with duration and counters, disposes
 * those listeners and resets the counters. Guest callbacks may arrive on any thread, so the
 * counters are atomics.
 */
package com.intellij.cwm.connection.backend.statistics

import com.intellij.cwm.connection.backend.join.RdServerJoinLinkManager
import com.intellij.cwm.plugin.join.JoinLinkData
import com.intellij.cwm.plugin.permissions.CwmSharedPermissionManager
import com.intellij.cwm.plugin.permissions.toStatisticsData
import com.intellij.cwm.plugin.statistics.CwmStatisticsPortForwardingListener
import com.intellij.cwm.plugin.telephony.BackendTelephonyManager
import com.intellij.idea.AppMode
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.platform.split.connection.SessionEndedReason
import com.intellij.platform.split.connection.protocol.transport.WireTransportListener
import com.intellij.util.application
import com.jetbrains.rd.platform.codeWithMe.portForwarding.GlobalPortListener
import com.jetbrains.rd.platform.codeWithMe.statistics.CodeWithMeLifecycleUsagesCollector.CodeWithMeLifecycleLogger
import com.jetbrains.rd.platform.util.idea.LifetimedService
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.abs

@Service(Service.Level.PROJECT)
internal class CwmSessionStatisticsManager(private val project: Project) : LifetimedService() {
  /**
   * Null means no session is running; this is the only guard that rejects a second create or an
   * end without a create.
   */
  private var sessionStartTime: Instant? = null

  /**
   * Highest value currentGuests has reached since the last clear.
   */
  private val maximumGuests = AtomicInteger(0)
  private val currentGuests = AtomicInteger(0)
  private val disconnects = AtomicInteger(0)

  /**
   * The initial disposable has this service as parent; sessionCreated replaces it for each
   * session.
   */
  var disposable: Disposable = Disposer.newDisposable(this@CwmSessionStatisticsManager)

  internal fun sessionCreated(joinLinkData: JoinLinkData) {
    val sharedPermissions = CwmSharedPermissionManager.getInstance(project)
    val projectPermissions = sharedPermissions.getProjectPermissionModel(project)
    // Telephony counts as enabled only when the join link has a telephony URL and the telephony
    // manager also reports it on.
    val telephonyEnabledOnSessionStart = joinLinkData.telephonyUrl != null && BackendTelephonyManager.getInstance(project).isTelephonyEnabled.value

    // A second create without an end in between throws here, leaving the running session's state
    // untouched.
    if (sessionStartTime != null) {
      throw IllegalStateException("Session start time is not null upon session creation")
    }
    sessionStartTime = Instant.now()
    // A fresh disposable per session, so the listeners subscribed below are dropped when this
    // session ends; made after the check, so a rejected session keeps the running one's.
    disposable = Disposer.newDisposable(this@CwmSessionStatisticsManager)

    CodeWithMeLifecycleLogger.onCwmSessionCreated(
      sessionId = joinLinkData.sessionId,
      telephonyEnabledOnSessionStart = telephonyEnabledOnSessionStart,
      permissions = projectPermissions.toStatisticsData(),
      isRemoteDevSession = AppMode.isRemoteDevHost(),
      controlWebSocketUri = when (joinLinkData) {
        is RdServerJoinLinkManager.JoinLinkDataImpl -> joinLinkData.lobbyServerSession?.sessionResponse?.wsRelay?.acceptChannelEndpointPrefix
        else -> null
      },
    )

    // Both subscriptions hang on the current disposable, so disposing it at session end removes
    // both listeners.
    application.messageBus.connect(disposable).subscribe(WireTransportListener.TOPIC, CwmStatisticsGuestTransportListener(project))
    application.messageBus.connect(disposable).subscribe(GlobalPortListener.TOPIC, CwmStatisticsPortForwardingListener(project))
  }

  internal fun sessionEnded(
    reason: SessionEndedReason,
    joinLinkData: JoinLinkData,
  ) {
    val sessionId = joinLinkData.sessionId
    // The counters are read first, before clear resets them at the end of this method.
    val sessionMaxParticipantsCount = maximumGuestsCount
    val sessionDisconnectsCount = disconnectsCount
    if (sessionStartTime == null) {
      throw IllegalStateException("Session start time is null upon session end")
    }

    CodeWithMeLifecycleLogger.onCwmSessionFinished(
      sessionId,
      sessionMaxParticipantsCount,
      abs(ChronoUnit.MINUTES.between(sessionStartTime, Instant.now())).toInt(),
      sessionDisconnectsCount,
      reason
    )

    // Reset so that the next sessionCreated passes its null check.
    sessionStartTime = null

    Disposer.dispose(disposable)

    clear()
  }

  /**
   * Lock-free peak update: if current becomes 3 while the peak is 2, the CAS writes 3; if another
   * thread changed the peak first, the loop rereads and stops once the peak is at least this
   * count.
   */
  fun guestConnected() {
    val currentGuestsOnConnection = currentGuests.incrementAndGet()
    while (true) {
      val currentMaximumGuests = maximumGuests.get()
      if (currentGuestsOnConnection <= currentMaximumGuests) break

      if (maximumGuests.compareAndSet(currentMaximumGuests, currentGuestsOnConnection)) {
        break
      }
    }
  }

  fun guestDisconnected() {
    disconnects.incrementAndGet()
    currentGuests.decrementAndGet()
  }

  /**
   * Resets only the counters; sessionStartTime is left as it is.
   */
  fun clear() {
    maximumGuests.set(0)
    currentGuests.set(0)
    disconnects.set(0)
  }

  val currentGuestsCount: Int
    get() = currentGuests.get()

  val maximumGuestsCount: Int
    get() = maximumGuests.get()

  val disconnectsCount: Int
    get() = disconnects.get()
}
