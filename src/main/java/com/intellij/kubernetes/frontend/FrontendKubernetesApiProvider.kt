/*
 * Project service that reads contexts from kubeconfig files, remembers the selected one, and hands
 * out one cached model per context name. configuredContexts is re-read from disk on every access,
 * and findModel checks against it before creating or returning a model. The models launch their
 * jobs in this service's coroutine scope.
 */
package com.intellij.kubernetes.frontend

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import org.yaml.snakeyaml.Yaml
import org.yaml.snakeyaml.error.YAMLException
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

/**
 * The contexts of the user's kubeconfig, the one selected for the project, and the model of each context's cluster.
 */
@Service(Service.Level.PROJECT)
class FrontendKubernetesApiProvider(private val coroutineScope: CoroutineScope) {
  /**
   * Keyed by name: once a model exists, findModel returns it even after the context's namespace in
   * kubeconfig changes.
   */
  private val models = ConcurrentHashMap<String, KubernetesApiModelInterface>()

  @Volatile
  var selectedContext: FrontendKubernetesContext? = null
    private set

  /** Read from the files of KUBECONFIG, else from ~/.kube/config; the first context of a name wins. */
  val configuredContexts: Collection<FrontendKubernetesContext>
    get() = kubeconfigFiles().flatMap(::readContexts).distinctBy { it.name }

  fun findModel(context: FrontendKubernetesContext?): KubernetesApiModelInterface? {
    // The check uses data-class equality, so a context whose namespace no longer matches the file
    // gives null.
    if (context == null || context !in configuredContexts) return null
    return models.getOrPut(context.name) { KubernetesApiModel(context, coroutineScope) }
  }

  fun setContextToSettings(context: FrontendKubernetesContext) {
    selectedContext = context
  }

  private fun kubeconfigFiles(): List<File> =
    System.getenv("KUBECONFIG")?.split(File.pathSeparator)?.filter { it.isNotEmpty() }?.map(::File)
    ?: listOf(File(System.getProperty("user.home"), ".kube/config"))

  private fun readContexts(file: File): List<FrontendKubernetesContext> {
    if (!file.isFile) return emptyList()
    val config = try {
      Yaml().load<Any?>(file.readText()) as? Map<*, *>
    }
    catch (e: IOException) {
      null.also { logger<FrontendKubernetesApiProvider>().warn("Cannot read $file", e) }
    }
    catch (e: YAMLException) {
      null.also { logger<FrontendKubernetesApiProvider>().warn("Cannot read $file", e) }
    }
    // An entry without a string name is skipped, and a missing context map or namespace gives a
    // null namespace.
    return (config?.get("contexts") as? List<*>).orEmpty().filterIsInstance<Map<*, *>>().mapNotNull { entry ->
      val name = entry["name"] as? String ?: return@mapNotNull null
      FrontendKubernetesContext(name, (entry["context"] as? Map<*, *>)?.get("namespace") as? String)
    }
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): FrontendKubernetesApiProvider = project.service()
  }
}
