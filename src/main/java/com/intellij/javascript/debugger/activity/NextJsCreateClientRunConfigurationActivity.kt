/*
 * Adds a JavaScript debug run configuration for the local Next.js dev server when the project
 * opens. It reads package.json from the guessed project directory, requires a `next` dependency
 * and a `dev` script containing `next dev`, and takes the port from that script. All PSI and run
 * manager work runs inside one read action. The per-project flag is set only after a configuration
 * is added, so when a matching one already exists the flag stays unset and the check repeats on
 * the next start.
 */
package com.intellij.javascript.debugger.activity

import com.intellij.execution.RunManager
import com.intellij.javascript.debugger.JSDebuggerBundle
import com.intellij.javascript.debugger.execution.JavaScriptDebugConfiguration
import com.intellij.javascript.debugger.execution.JavascriptDebugConfigurationType
import com.intellij.json.psi.JsonFile
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil
import com.intellij.openapi.application.readAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.psi.PsiManager
import java.net.URI
import java.net.URISyntaxException

internal class NextJsCreateClientRunConfigurationActivity : ProjectActivity {
  override suspend fun execute(project: Project) {
    // Checked before any file lookup, so a project that already got its configuration does no
    // further work.
    if (isNextJsRunConfigCreated(project, NextJsRunConfigKind.Client)) {
      return
    }
    val projectDir = ProjectUtil.guessProjectDir(project) ?: return
    val packageJsonFile = PackageJsonUtil.findChildPackageJsonFile(projectDir) ?: return
    readAction {
      // The project can be closed while the read action waits, so a disposed project is left
      // alone.
      if (project.isDisposed) return@readAction
      val packageJson = PsiManager.getInstance(project).findFile(packageJsonFile) as? JsonFile ?: return@readAction
      if (!hasNextJsDependency(packageJson)) return@readAction
      val devScriptBody = findDevScriptBodyPsi(packageJson) ?: return@readAction
      // A null port means the script has no `next dev` pair, so nothing is created.
      val port = getNextJsDevPort(devScriptBody.value) ?: return@readAction
      val debugUri = getDebugUri(port)
      val configName = JSDebuggerBundle.message("runConfig.nextJs.client.name")
      for (config in RunManager.getInstance(project).getConfigurationSettingsList(configType)) {
        val configuration = config.configuration as? JavaScriptDebugConfiguration ?: continue
        if (configuration.name == configName || normalizeUri(configuration.uri) == debugUri) {
          return@readAction
        }
      }
      val newConf = RunManager.getInstance(project).createConfiguration(configName, configType)
      val jsDebugConf = newConf.configuration as JavaScriptDebugConfiguration
      jsDebugConf.uri = debugUri
      RunManager.getInstance(project).addConfiguration(newConf)
      // Logging and the flag come only after the configuration is added.
      NextJsConfigStatsCollector.clientConfigCreated.log()
      setNextJsRunConfigCreated(project, NextJsRunConfigKind.Client)
    }
  }

  private fun getDebugUri(port: Int): String {
    return "http://localhost:${port}/"
  }

  /**
   * A URI without an explicit port, or a text that is no strict URI (such as a path with spaces),
   * yields null and never matches, even if the host is local.
   */
  private fun normalizeUri(uri: String?): String? {
    if (uri == null) return null
    val u = try { URI(uri) } catch (e: URISyntaxException) { return null }
    val scheme = u.scheme ?: "http"
    val host = if (u.host == null || u.host == "127.0.0.1" || u.host == "[::1]") "localhost" else u.host
    if (u.port == -1) return null
    // Path, query and fragment are dropped, so only scheme, host and port decide a match.
    return "$scheme://$host:${u.port}/"
  }

  /**
   * Resolved on each access rather than stored in a field.
   */
  private val configType: JavascriptDebugConfigurationType
    get() = JavascriptDebugConfigurationType.getTypeInstance()
}
