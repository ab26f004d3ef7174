/*
 * Shows a warning banner above Dockerfile editors when the shell-script plugin "com.jetbrains.sh"
 * is not installed or not enabled, unless the user has turned it off for good.
 * collectNotificationData checks the file name, then the stored dismissal flag, then the plugin
 * state, and only then returns a factory that builds one panel per editor. The panel offers
 * install if the plugin is unknown, or enable if it is installed but disabled, plus a "do not show
 * again" action. Installing and dismissing both refresh all notifications, so this provider runs
 * again and hides the banner.
 */
package com.intellij.docker.dockerFile.notifications

import com.intellij.docker.dockerFile.utils.isDockerFileName
import com.intellij.docker.i18n.DockerBundle
import com.intellij.ide.plugins.PluginManagerConfigurable
import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.updateSettings.impl.pluginsAdvertisement.PluginsAdvertiser
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.EditorNotificationPanel
import com.intellij.ui.EditorNotificationProvider
import com.intellij.ui.EditorNotifications
import java.util.function.Function
import javax.swing.JComponent

class DockerMissingShellPluginNotificationProvider : EditorNotificationProvider {
  override fun collectNotificationData(
    project: Project,
    file: VirtualFile,
  ): Function<in FileEditor, out JComponent?>? {
    val fileName = file.name
    if (isDockerFileName(fileName)) {
      // The flag lives in the application-level PropertiesComponent, so dismissing the banner once
      // hides it in every project.
      if (PropertiesComponent.getInstance().isTrueValue("do.not.show.again.docker.missing.shell.plugin.notification")) {
        return null
      }

      val plugin = PluginId.getId("com.jetbrains.sh")
      val descriptor = PluginManagerCore.getPlugin(plugin)
      // Comparing with true treats a null descriptor (plugin unknown to the IDE) the same as a
      // disabled one, so both cases fall through to show the banner.
      if (descriptor?.isEnabled == true) {
        return null
      }
      return Function { fileEditor: FileEditor ->
        EditorNotificationPanel(fileEditor, EditorNotificationPanel.Status.Warning).apply {
          text = DockerBundle.message("DockerMissingShellPluginNotificationProvider.text")

          // The descriptor captured above picks the action: null means nothing to enable, so the
          // plugin must be installed first.
          if (descriptor == null) {
            createActionLabel(DockerBundle.message("DockerMissingShellPluginNotificationProvider.install.plugin")) {
              PluginsAdvertiser.installAndEnable(project, setOf(plugin)) {
                // Refreshing after installation re-runs collectNotificationData, which now finds
                // the plugin enabled and returns null.
                EditorNotifications.getInstance(project).updateAllNotifications()
              }
            }
          }
          else {
            createActionLabel(DockerBundle.message("DockerMissingShellPluginNotificationProvider.enable.plugin")) {
              PluginManagerConfigurable.showPluginConfigurableAndEnable(project, setOf(descriptor))
            }
          }
          createActionLabel(DockerBundle.message("DockerMissingShellPluginNotificationProvider.do.not.show.again")) {
            // Writes the same key that is checked at the top, so the next refresh returns null for
            // every Dockerfile.
            PropertiesComponent.getInstance().setValue("do.not.show.again.docker.missing.shell.plugin.notification", "true")
            EditorNotifications.getInstance(project).updateAllNotifications()
          }
        }
      }
    }
    // Files whose names are not Dockerfile names never get a banner.
    return null
  }
}
