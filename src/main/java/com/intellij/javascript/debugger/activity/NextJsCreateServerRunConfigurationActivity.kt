/*
 * Creates and selects an npm run configuration for the Next.js `dev` script when the project
 * opens, once per project. It applies the same package.json checks as the client activity, then
 * passes the PSI of the `dev` script string to the npm configuration producer through a data
 * context that holds its location. Creation stops if an npm configuration with the generated name
 * exists, or if the producer already finds one for that script. The flag is set only when a new
 * configuration is added.
 */
package com.intellij.javascript.debugger.activity

import com.intellij.execution.Location
import com.intellij.execution.PsiLocation
import com.intellij.execution.RunManager
import com.intellij.execution.actions.ConfigurationContext
import com.intellij.execution.actions.RunConfigurationProducer
import com.intellij.javascript.debugger.JSDebuggerBundle
import com.intellij.json.psi.JsonFile
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil
import com.intellij.lang.javascript.buildTools.npm.rc.NpmConfigurationType
import com.intellij.lang.javascript.buildTools.npm.rc.NpmRunConfiguration
import com.intellij.lang.javascript.buildTools.npm.rc.NpmRunConfigurationProducer
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.application.readAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.psi.PsiManager

internal class NextJsCreateServerRunConfigurationActivity : ProjectActivity {
  /**
   * Looked up once when the activity is constructed and reused on each execute call.
   */
  private val npmConfigProducer = RunConfigurationProducer.getInstance(NpmRunConfigurationProducer::class.java)

  override suspend fun execute(project: Project) {
    if (isNextJsRunConfigCreated(project, NextJsRunConfigKind.Server)) {
      return
    }
    val packageJsonFile = PackageJsonUtil.findChildPackageJsonFile(ProjectUtil.guessProjectDir(project)) ?: return
    readAction {
      if (project.isDisposed) return@readAction
      val packageJson = PsiManager.getInstance(project).findFile(packageJsonFile) as? JsonFile ?: return@readAction
      if (!hasNextJsDependency(packageJson)) return@readAction
      val configName = JSDebuggerBundle.message("runConfig.nextJs.server.name")
      val runManager = RunManager.getInstance(project)
      // Only npm configurations are searched here, and only by name; one for the same script under
      // another name is caught by findExistingConfiguration below.
      if (runManager.getConfigurationSettingsList(NpmConfigurationType.getInstance()).any { it.name == configName }) {
        return@readAction
      }
      val devScriptBodyPsi = findDevScriptBodyPsi(packageJson) ?: return@readAction
      // Only the presence of `next dev` matters here; the port value is not used.
      if (getNextJsDevPort(devScriptBodyPsi.value) == null) {
        return@readAction
      }
      // The location of the `dev` string literal is the context from which the producer determines
      // the script to run.
      val simpleContext = SimpleDataContext.getSimpleContext(Location.DATA_KEY, PsiLocation.fromPsiElement(devScriptBodyPsi))
      // "unknown" is passed as the action place.
      val configContext = ConfigurationContext.getFromContext(simpleContext, "unknown")
      if (npmConfigProducer.findExistingConfiguration(configContext) != null) {
        return@readAction
      }
      val newConfig = npmConfigProducer.createConfigurationFromContext(configContext)
      val configuration = newConfig?.configuration as? NpmRunConfiguration ?: return@readAction
      configuration.name = configName
      // Marks the name as set by the user, so the custom name is kept rather than a generated one.
      configuration.setNameChangedByUser(true)
      runManager.addConfiguration(newConfig.configurationSettings)
      // The new configuration also becomes the selected one.
      runManager.selectedConfiguration = newConfig.configurationSettings
      NextJsConfigStatsCollector.serverConfigCreated.log()
      setNextJsRunConfigCreated(project, NextJsRunConfigKind.Server)
    }
  }
}
