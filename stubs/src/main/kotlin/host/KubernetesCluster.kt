// Stand-in for a Kubernetes cluster, the API server of a kubeconfig context: it keeps the resources applied to it,
// per namespace, stamping each write with a resource version as a server does, and answers reads from them.
package host

import java.util.concurrent.ConcurrentHashMap

class KubernetesCluster private constructor(private val context: String) {
  private val namespaces = LinkedHashMap<String, LinkedHashMap<String, Map<String, Any?>>>()
  private var resourceVersion = 0

  @Synchronized
  fun apply(namespace: String, resource: Map<String, Any?>) {
    val metadata = (resource["metadata"] as? Map<*, *>).orEmpty() + mapOf("namespace" to namespace, "resourceVersion" to "${++resourceVersion}")
    val kind = resource["kind"]
    val name = metadata["name"]
    namespaces.getOrPut(namespace) { LinkedHashMap() }["$kind/$name"] = resource + ("metadata" to metadata)
    Host.log("Cluster '$context': applied $kind/$name in namespace $namespace")
  }

  @Synchronized
  fun delete(namespace: String, kind: String, name: String): Boolean {
    // Deleting a missing resource gives false here; a real API server answers 404 Not Found.
    val deleted = namespaces[namespace]?.remove("$kind/$name") != null
    Host.log("Cluster '$context': " + (if (deleted) "deleted" else "no") + " $kind/$name in namespace $namespace")
    return deleted
  }

  @Synchronized
  fun get(namespace: String, kind: String, name: String): Map<String, Any?>? = namespaces[namespace]?.get("$kind/$name")

  /** The default namespace, those holding resources and those created as Namespace resources. */
  @Synchronized
  fun namespaces(): Set<String> =
    linkedSetOf("default") + namespaces.filterValues { it.isNotEmpty() }.keys +
    namespaces.values.flatMap { it.values }.filter { it["kind"] == "Namespace" }.mapNotNull { (it["metadata"] as Map<*, *>)["name"] as? String }

  companion object {
    private val clusters = ConcurrentHashMap<String, KubernetesCluster>()

    fun forContext(context: String): KubernetesCluster = clusters.getOrPut(context) { KubernetesCluster(context) }
  }
}
