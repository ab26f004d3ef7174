/*
 * Runs once per IDE process when a project opens and, if Code With Me is available, starts one of
 * two internal modes chosen by system properties. With a listen port set, it asks the project's
 * join link manager for a debug join link on the given interface. With a join-link file path set,
 * it clears that file, waits for a public lobby configuration, fetches a session join link and
 * writes it into the file. Any failure is caught and logged instead of being thrown to the startup
 * code.
 */
package com.intellij.cwm.connection.backend.internal

import com.intellij.cwm.connection.backend.join.RdServerJoinLinkManager
import com.intellij.cwm.plugin.common.CodeWithMeAvailabilityService
import com.intellij.cwm.plugin.options.CodeWithMeSystemSettings
import com.intellij.cwm.plugin.options.LobbyServerConfiguration
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.refactoring.rename.inplace.InplaceRefactoring
import com.jetbrains.rd.platform.util.IdeaRdLoggerFactor
import com.jetbrains.rd.util.ILoggerFactory
import com.jetbrains.rd.util.Statics
import java.net.URL
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.io.path.absolute
import kotlin.io.path.exists
import kotlin.io.path.writeText
import kotlinx.coroutines.flow.first

class RdServerOnProjectOpen : ProjectActivity {

  override suspend fun execute(project: Project) {
    try {
      if (!CodeWithMeAvailabilityService.isAvailable()) {
        return
      }

      // The flag is process-wide and is set before any property is read. Only the first project
      // opened gets past this point, even if it sets neither property or fails later, and every
      // other project returns here.
      if (initiatedListening.getAndSet(true)) {
        return
      }

      // Because this comes after the flag, the factory is pushed only once per process.
      Statics.of(ILoggerFactory::class).push(IdeaRdLoggerFactor)
      InplaceRefactoring.setShowBalloonInHeadlessMode(true)

      // A value that is not an integer, such as "abc", gives null, which turns the port mode off
      // instead of failing.
      val listenPort = System.getProperty(listenOnProjectOpenPortProperty)?.toIntOrNull()
      val listenInterface = System.getProperty(listenOnInterfaceProperty)
      // A relative path is resolved against the process working directory.
      val testJoinLinkPath = System.getProperty(createSessionJoinLinkFileOnProjectOpenProperty)?.let { Path.of(it).absolute() }

      // If both are set, this throws IllegalStateException, which the catch below logs, so neither
      // mode runs.
      check(listenPort == null || testJoinLinkPath == null) { "Auto-listening via TCP and a auto-creating a session are mutually exclusive." }

      listenPort?.let {
        logger.info("CWM debug connection parameters: $listenOnProjectOpenPortProperty=$listenPort, $listenOnInterfaceProperty=$listenInterface")
        // Falls back to the loopback address when no interface property is set.
        RdServerJoinLinkManager.getInstance(project).getDebugJoinLink(listenInterface ?: "127.0.0.1", listenPort)
      }

      // Only the join-link file mode goes on past this point.
      if (testJoinLinkPath == null) {
        return
      }

      logger.info("$createSessionJoinLinkFileOnProjectOpenProperty=$testJoinLinkPath")

      // move the existing file aside before deleting it
      if (testJoinLinkPath.exists()) {
        logger.info("$testJoinLinkPath already exists, deleting it.")
        // The old file is renamed over a fresh (empty) temp file in the same directory and then
        // deleted, so the join-link path is already empty before a new link is requested.
        Files.createTempFile(testJoinLinkPath.parent, "", ".tmp").absolute().also { tempFile ->
          Files.move(/* file = */ testJoinLinkPath, /* target = */ tempFile, StandardCopyOption.REPLACE_EXISTING)
          logger.info("Moved: $testJoinLinkPath -> $tempFile")
          Files.delete(tempFile)
          logger.info("Deleted: $tempFile")
        }
      }

      service<CodeWithMeSystemSettings>().apply {
        // Suspends until the settings flow emits a state other than Loading.
        val lobbyServerConfiguration = currentConfig.first { it !is LobbyServerConfiguration.Loading }
        when (lobbyServerConfiguration) {
          LobbyServerConfiguration.Disabled -> error("Code With Me is Disabled by enterprise policy")
          is LobbyServerConfiguration.Enterprise -> error("Code With Me Enterprise is not supported for test join links.")
          is LobbyServerConfiguration.Public -> {
            // The URL is switched to staging only when it is editable and still equal to the
            // default lobby URL. A custom or locked URL is left unchanged.
            if (lobbyServerConfiguration.url.isEditable && lobbyServerConfiguration.url.serverURL == CodeWithMeSystemSettings.DEFAULT_LOBBY_URL) {
              logger.error("Production server URI is used with the test-specific flag for generating join links on start. Setting lobby server URI to staging.")
              service<CodeWithMeSystemSettings>().setLobbyUrlToPropertiesComponent(URL("https://codewithme-lobby-staging.api.jetbrains.com"))
            }
            logger.info("Lobby server URI=${lobbyServerConfiguration.url.serverURL}")
            // Blocks for at most one minute. A timeout or a failed future throws, and the catch
            // below logs it.
            val joinLink = RdServerJoinLinkManager.getInstance(project).getJoinLink().toCompletableFuture().get(1, TimeUnit.MINUTES)
            logger.info("Received $joinLink to write into $testJoinLinkPath")
            // overwrites any existing content
            testJoinLinkPath.writeText(joinLink.toString())
            logger.info("Written $joinLink to $testJoinLinkPath")
          }
          LobbyServerConfiguration.Loading -> error("Should not be in loading state")
        }
      }
    }
    catch (t: Throwable) {
      // Catches every Throwable, so the activity itself never fails.
      thisLogger().error("Unable to listen on project open: ${t.message}", t)
    }
  }

  companion object {
    private val logger = Logger.getInstance(RdServerOnProjectOpen::class.java)

    /**
     * Shared by every project in the process and never reset.
     */
    private val initiatedListening = AtomicBoolean(false)

    /**
     * Parsed as an integer port, and setting it turns on the debug join link mode.
     */
    const val listenOnProjectOpenPortProperty: String = "codeWithMe.internal.listenPortOnProjectOpen"

    /**
     * Read only together with the port property.
     */
    const val listenOnInterfaceProperty: String = "codeWithMe.internal.listenOn"

    private const val createSessionJoinLinkFileOnProjectOpenProperty: String = "codeWithMe.internal.createSessionJoinLinkFileOnProjectOpen"
  }
}
