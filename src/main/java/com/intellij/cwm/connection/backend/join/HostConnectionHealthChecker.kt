/*
 * Polls the host's public address through STUN every `delay` while `lifetime` is alive, compares
 * it with manager.hostExternalAddress, and reports a change through onAddressChanged only after
 * repeated mismatches. The shared AtomicInteger counts mismatches between rounds, and
 * SequentialLifetimes gives each accepted address its own lifetime. Errors and cancellation are
 * logged rather than rethrown, so the loop exits only once the lifetime ends.
 */
package com.intellij.cwm.connection.backend.join

import com.intellij.platform.split.connection.network.DatagramSocketWrapper
import com.intellij.platform.split.connection.network.quic.StunConnector
import com.intellij.platform.split.connection.network.quic.StunTurnUrl
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.SequentialLifetimes
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.lifetime.isNotAlive
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import java.net.InetSocketAddress
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger
import kotlin.time.Duration

internal class HostConnectionHealthChecker(
  private val lifetime: Lifetime,
  private val delay: Duration,
  private val manager: RdServerJoinLinkManager,
  private val stunServers: List<StunTurnUrl>,
  private val socket: DatagramSocketWrapper,
  private val externalAddressMismatchCount: AtomicInteger,
  private val onAddressChanged: suspend (Lifetime, InetSocketAddress) -> Unit,
  private val addressLifetime: SequentialLifetimes,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
      while (lifetime.isAlive) {
        try {
          delay(delay)
          // Re-checked after sleeping so that no STUN query is sent once the lifetime ended during
          // the delay.
          if (lifetime.isNotAlive) return

          val previousExternalAddress = manager.hostExternalAddress.get()
          val currentExternalAddress = StunConnector.getStunnedAddress(lifetime, stunServers, socket)

          if (LOG.isTraceEnabled)
            LOG.trace("Got host external address: '$currentExternalAddress'")

          // A failed probe leaves the stored address and the mismatch counter untouched.
          if (currentExternalAddress == null) {
            LOG.info("Unable to get external address for host. Retry after delay.")
            continue
          }

          // The first successful probe only seeds the stored address; no change is reported.
          if (previousExternalAddress == null) {
            LOG.info("Host external address is not defined. Initialize with current address: '$currentExternalAddress'")
            manager.hostExternalAddress.set(currentExternalAddress)
            continue
          }

          if (previousExternalAddress != currentExternalAddress) {
            LOG.info("Host external address has been changed: $previousExternalAddress -> $currentExternalAddress")

            val currentMismatches = externalAddressMismatchCount.incrementAndGet()
            // If the threshold were 3, the first two differing probes only log and retry, and the
            // third one reaches the code below.
            if (currentMismatches < RdServerJoinLinkManager.EXTERNAL_ADDRESS_MISMATCH_THRESHOLD) {
              LOG.info("Host external address mismatch (${currentMismatches} of ${RdServerJoinLinkManager.EXTERNAL_ADDRESS_MISMATCH_THRESHOLD}). Retry...")
              continue
            }

            // next() ends the previous address lifetime and opens a new one, so work tied to the
            // old address stops. The stored address is updated only after the callback returns: if
            // it throws, the counter stays at or above the threshold and the next differing probe
            // retries it at once.
            val newAddressLifetime = addressLifetime.next()
            onAddressChanged(newAddressLifetime, currentExternalAddress)
            manager.hostExternalAddress.set(currentExternalAddress)
            externalAddressMismatchCount.set(0)
          }
        }
        catch (e: CancellationException) {
          LOG.info("Host external address checked thread is canceled.")
        }
        catch (throwable: Throwable) {
          LOG.error("Host connection health checker thread throws an exception.", throwable)
        }
      }
    }
}
