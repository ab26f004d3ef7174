/*
 * Builds context for inline completion in Spring Boot YAML configuration files. It takes the chain
 * of YAML keys around the caret and walks the project's files on every call, reading metadata JSON
 * and scanning Java and Kotlin sources. It then shortens the key chain from its end until some
 * known property lies under it. The result is one context item, with one line per property, or
 * nothing.
 */
package com.intellij.ml.llm.javaee.spring.completion.context

import com.intellij.ml.inline.completion.impl.MLCompletionParameters
import com.intellij.ml.llm.completion.cloud.context.mainEditor.ContextCollector
import com.intellij.ml.llm.completion.cloud.context.mainEditor.ContextItem
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.yaml.snakeyaml.Yaml
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.extension
import kotlin.io.path.isRegularFile
import kotlin.io.path.name
import kotlin.io.path.readText

/**
 * Context for a Spring Boot configuration file (application*.yml, bootstrap*.yml): the configuration properties the project
 * declares under the keys around the caret (the nearest enclosing keys that any property is under). They come from the
 * configuration metadata files (`spring-configuration-metadata.json`, `additional-spring-configuration-metadata.json`) and
 * from the `@ConfigurationProperties` classes of the Java and Kotlin sources.
 */
class SpringContextCollector : ContextCollector {
  private class Property(val name: String, val type: String?, val description: String?)

  override fun collect(parameters: MLCompletionParameters): List<ContextItem> {
    val file = parameters.file
    /**
     * Matches "application.yml", "application-dev.yaml" and "bootstrap.yml", but not
     * "applications.yml" or "application.properties".
     */
    if (!Regex("(application|bootstrap)([-.].*)?\\.ya?ml").matches(file.name)) return emptyList()
    /**
     * At the very end of the file no element starts at the caret, so the element just before it is
     * used; failing that, the file itself.
     */
    val element = file.findElementAt(parameters.offset) ?: file.findElementAt(parameters.offset - 1) ?: file
    /**
     * The keys are collected innermost first and then reversed, so the caret under spring →
     * datasource → url gives [spring, datasource, url].
     */
    var keys = generateSequence(element) { it.parent }.filterIsInstance<YAMLKeyValue>().map { it.keyText }.toList().reversed()
    val properties = declaredProperties(Path.of(file.project.basePath))
    /**
     * This always ends: with no keys left the prefix is empty, every property counts, and the
     * result is empty only when the project declares none.
     */
    while (true) {
      val prefix = keys.joinToString(".")
      // The trailing dot keeps "spring.data" from matching "spring.datasource.url". A property
      // equal to the prefix itself is not under it, so [spring, datasource, url] falls back to
      // "spring.datasource".
      val under = properties.filter { prefix.isEmpty() || it.name.startsWith("$prefix.") }
      if (under.isNotEmpty() || keys.isEmpty()) {
        if (under.isEmpty()) return emptyList()
        // Each line reads "name: type  # description", and either part is left out when it is
        // null.
        val text = under.joinToString("\n") { it.name + (it.type?.let { type -> ": $type" } ?: "") + (it.description?.let { d -> "  # $d" } ?: "") }
        return listOf(ContextItem("spring", if (prefix.isEmpty()) "Spring configuration properties" else "Spring configuration properties under $prefix", text))
      }
      keys = keys.dropLast(1)
    }
  }

  private fun declaredProperties(root: Path): List<Property> {
    // Paths with any part starting with "." (such as .git or .idea) are skipped. Sorting fixes the
    // order, which decides which duplicate wins below.
    val files = Files.walk(root).use { paths ->
      paths.filter { it.isRegularFile() && root.relativize(it).none { part -> part.name.startsWith(".") } }.sorted().toList()
    }
    // Entries of "properties" that are not maps or have no string "name" are dropped, and a file
    // whose top level is not a map gives none.
    val fromMetadata = files.filter { it.name == "spring-configuration-metadata.json" || it.name == "additional-spring-configuration-metadata.json" }
      .flatMap { metadata ->
        ((Yaml().load<Any?>(metadata.readText()) as? Map<*, *>)?.get("properties") as? List<*>).orEmpty().filterIsInstance<Map<*, *>>()
          .mapNotNull { property -> (property["name"] as? String)?.let { Property(it, property["type"] as? String, property["description"] as? String) } }
      }
    val fromSources = files.filter { it.extension == "java" || it.extension == "kt" }.flatMap { source -> configurationProperties(source.readText()) }
    // distinctBy keeps the first occurrence, so a metadata entry wins over a source-derived
    // property of the same name.
    return (fromMetadata + fromSources).distinctBy { it.name }.sortedBy { it.name }
  }

  /** The fields of the `@ConfigurationProperties` class in the source, under its prefix, in kebab case. */
  private fun configurationProperties(source: String): List<Property> {
    // Only the first annotation in the source is used. The quoted text may follow "prefix =",
    // "value =" or stand alone.
    val annotation = Regex("@ConfigurationProperties\\(\\s*(?:(?:prefix|value)\\s*=\\s*)?\"([^\"]+)\"").find(source) ?: return emptyList()
    // Fields are searched in all the text after the annotation.
    val body = source.substring(annotation.range.last)
    // For example, "private int maxSize = 10;" gives ("maxSize", "int"). Static and final fields
    // are not taken.
    val javaFields = Regex("(?:private|protected|public)\\s+(?!class\\b|static\\b|final\\b)([\\w.<>, ?]+?)\\s+(\\w+)\\s*[;=]").findAll(body)
      .map { it.groupValues[2] to it.groupValues[1] }
    // For example, "var hostName: String?" gives ("hostName", "String?").
    val kotlinProperties = Regex("va[lr]\\s+(\\w+)\\s*:\\s*([\\w.<>?]+)").findAll(body).map { it.groupValues[1] to it.groupValues[2] }
    // With prefix "app.mail", the field "maxSize" becomes "app.mail.max-size".
    return (javaFields + kotlinProperties).map { (field, type) ->
      Property(annotation.groupValues[1] + "." + field.replace(Regex("([a-z0-9])([A-Z])"), "$1-$2").lowercase(), type, null)
    }.toList()
  }
}
