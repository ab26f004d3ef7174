package com.intellij.kubernetes.api

import org.yaml.snakeyaml.DumperOptions
import org.yaml.snakeyaml.Yaml
import org.yaml.snakeyaml.error.YAMLException

/**
 * Reads the resources of a YAML manifest (documents with apiVersion and kind) and writes them back.
 */
object KubernetesManifests {
  /** The documents of [text] that are Kubernetes resources; none when the text is not valid YAML. */
  fun resources(text: String): List<Map<String, Any?>> = try {
    // Non-map documents (lists, scalars, empty documents) are dropped, as are maps without a
    // string apiVersion and kind.
    Yaml().loadAll(text).filterIsInstance<Map<String, Any?>>().filter { it["apiVersion"] is String && it["kind"] is String }
  }
  catch (e: YAMLException) {
    emptyList()
  }

  /**
   * Throws for a map without a string kind. Maps from [resources] always have one.
   */
  fun kind(resource: Map<String, Any?>): String = resource["kind"] as String

  fun name(resource: Map<String, Any?>): String? = metadata(resource)?.get("name") as? String

  fun namespace(resource: Map<String, Any?>): String? = metadata(resource)?.get("namespace") as? String

  private fun metadata(resource: Map<String, Any?>): Map<*, *>? = resource["metadata"] as? Map<*, *>

  fun toYaml(resources: List<Map<String, Any?>>): String {
    val yaml = Yaml(DumperOptions().apply { defaultFlowStyle = DumperOptions.FlowStyle.BLOCK })
    // Each dump ends with a newline, so every "---" starts its own line. An empty list gives an
    // empty string.
    return resources.joinToString("---\n") { yaml.dump(it) }
  }
}
