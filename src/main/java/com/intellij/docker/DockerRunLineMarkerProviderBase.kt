package com.intellij.docker

import com.intellij.docker.i18n.DockerBundle
import com.intellij.execution.lineMarker.RunLineMarkerContributor
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.remoteServer.configuration.RemoteServer
import com.intellij.remoteServer.configuration.RemoteServersManager
import java.util.function.BiFunction
import java.util.function.Function
import javax.swing.Icon

/**
 * Run icons on files that Docker run configurations deploy, with a menu of Docker actions for the file.
 */
abstract class DockerRunLineMarkerProviderBase : RunLineMarkerContributor() {
  /**
   * The icon on the element; its menu holds the actions made for the element's file, and its tooltip is computed from
   * the element and those actions. None where the element's tree is not of a file.
   */
  protected fun createInfo(psi: PsiElement,
                           icon: Icon,
                           tooltip: BiFunction<PsiElement, Array<AnAction>, String>,
                           actions: Function<VirtualFile, Array<AnAction>>): Info? {
    // An element whose file has no virtual file, such as one held only in memory, gets no icon.
    val file = psi.containingFile.virtualFile ?: return null
    // The actions are made once here, and the tooltip is given this same array rather than making
    // them again.
    val menu = actions.apply(file)
    // The tooltip is computed only when it is asked for, from the element it is asked for.
    return Info(icon, menu) { tooltip.apply(it, menu) }
  }

  protected fun getGenericTooltip(): String = DockerBundle.message("DockerRunLineMarkerProviderBase.tooltip")

  companion object {
    @JvmStatic
    fun listAllDockerAccounts(project: Project): List<RemoteServer<DockerCloudConfiguration>> =
      RemoteServersManager.getInstance().getServers(DockerCloudType.getInstance())

    @JvmStatic
    fun combineActions(knowns: List<AnAction>, unknowns: List<AnAction>): Array<AnAction> = (knowns + unknowns).toTypedArray()
  }
}
