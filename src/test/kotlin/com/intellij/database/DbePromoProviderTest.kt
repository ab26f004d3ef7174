/*
 * Checks the database promo provider against the shared trial state service: the button text it
 * gives for each trial state, and that a promo click run through the launcher ends in a "trial
 * editor tab opened" event for the project. The trial state is global, so each test may change it
 * freely and the after-each step puts it back.
 */
package com.intellij.database

import com.intellij.database.util.DbePromoProvider
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.platform.trialPromotion.common.TrialStateService
import com.intellij.platform.trialPromotion.common.TrialStateService.TrialState
import com.intellij.platform.trialPromotion.common.TrialStateService.TrialStateInfo
import host.Host
import host.Launcher
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class DbePromoProviderTest {
  @TempDir
  lateinit var folder: Path

  @AfterEach
  fun unpaid() {
    // Puts the shared state back to FREE after every test, so a TRIAL state or the null set below
    // doesn't leak into the next test.
    TrialStateService.getInstance().state.value = TrialStateInfo(TrialState.FREE)
  }

  @Test
  fun `the button text follows the trial state`() {
    val provider = Project(folder).service<DbePromoProvider>()
    // The test relies on the state being FREE here, as the after-each reset leaves it.
    assertEquals("Purchase Subscription", provider.promoButtonText)
    for (state in listOf(TrialState.TRIAL_AVAILABLE, TrialState.TRIAL_ERROR)) {
      TrialStateService.getInstance().state.value = TrialStateInfo(state)
      assertEquals("Start Free Trial", provider.promoButtonText)
    }
    // With no trial info at all the provider gives no button text.
    TrialStateService.getInstance().state.value = null
    assertEquals(null, provider.promoButtonText)
  }

  @Test
  fun `a click opens the trial editor tab`() {
    val launcher = Launcher(Project(folder))
    launcher.run("promo click")
    val expected = "Trial editor tab opened in ${launcher.project.name}"
    // The tab opens asynchronously, so Host.events is polled every 10 ms for up to 5 seconds, and
    // the final assert turns a timeout into a failure instead of a hang.
    val deadline = System.currentTimeMillis() + 5000
    while (expected !in Host.events && System.currentTimeMillis() < deadline) Thread.sleep(10)
    assertTrue(expected in Host.events)
  }
}
