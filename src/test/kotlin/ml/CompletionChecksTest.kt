/*
 * Runs CompletionChecks on real files in a temporary folder. Each test writes its files, marks the
 * caret with '|' (taken out of the text), then asks for a suggestion's errors, the reason to skip
 * completion, or the context collectors' items. Errors and context are flattened to strings, so
 * each case is a single equality check. Error offsets count from the start of the suggestion, not
 * the file. The launcher is built lazily, after JUnit has set the folder.
 */
package ml

import com.intellij.ml.inline.completion.features.correctness.CorrectnessError
import com.intellij.ml.inline.completion.impl.kit.SkipLocationReason
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import host.CompletionChecks
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class CompletionChecksTest {
  @TempDir
  lateinit var folder: Path
  private val launcher by lazy { Launcher(Project(folder)) }

  /**
   * The root and server allow only their listed keys, while labels takes any key, so the tests can
   * tell an unknown key from an allowed one.
   */
  private val schema = """
    {"type": "object", "additionalProperties": false,
     "properties": {"server": {"type": "object", "additionalProperties": false, "description": "HTTP server",
                               "properties": {"port": {"type": "integer", "description": "Port"}, "address": {"type": "string"}}},
                    "labels": {"type": "object"}, "logging": {"type": "string"}}}
  """.trimIndent()

  private fun write(name: String, text: String) =
    Files.createDirectories(folder.resolve(name).parent).let { Files.writeString(folder.resolve(name), text) }

  /** The file with the text, and the offset of the caret (`|`, taken out). */
  private fun caret(name: String, text: String): Pair<PsiFile, Int> {
    write(name, text.replace("|", ""))
    // The first '|' has the same offset in the written text, since nothing before it changes: in
    // "class User\n  |\nend\n" it is 13.
    return PsiManager.getInstance(launcher.project).findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve(name))!!) to text.indexOf('|')
  }

  /**
   * Keeps only the correctness errors among the enriched results, each as "SEVERITY start-end
   * message".
   */
  private fun errors(at: Pair<PsiFile, Int>, suggestion: String) = CompletionChecks.enrich(at.first, at.second, suggestion)
    .filterIsInstance<CorrectnessError>().map { "${it.severity} ${it.range.startOffset}-${it.range.endOffset} ${it.message}" }

  private fun context(at: Pair<PsiFile, Int>) =
    CompletionChecks.context(at.first, at.second).map { (collector, items) -> "${collector.order} ${collector.name}: " + items.joinToString { "${it.origin} ${it.name}" } }

  @Test
  fun `the RBS enricher marks a suggestion that breaks the syntax as critical, at the error in it, and passes a clean one`() {
    val at = caret("user.rbs", "class User\n  |\nend\n")
    // "def to_s: () ->" is 15 characters long, so the missing type is reported as the empty range
    // 15-15 at its end.
    assertEquals(listOf("CRITICAL 15-15 Type expected"), errors(at, "def to_s: () ->"))
    assertEquals(listOf("CRITICAL 0-6 Member expected"), errors(at, "bad: 1"))
    assertEquals(emptyList<String>(), errors(at, "def to_s: () -> String"))
  }

  @Test
  fun `the RBS annotator and inspections report inside the suggestion only, the inspections under their id`() {
    val at = caret("user.rbs", "class User\n  def to_s: () -> String\n  |\n  def broken\nend\n")
    assertEquals(listOf("CRITICAL 10-15 Interface name must start with '_'"), errors(at, "interface Named end"))
    // The existing to_s and the broken member after the caret lie outside the suggestion and are
    // not reported. The suggested to_s, at 4-8, repeats the one already in the file and is
    // reported under the inspection's id.
    assertEquals(listOf("CRITICAL 4-8 RbsDuplicateDeclarations"), errors(at, "def to_s: () -> Integer"))
  }

  @Test
  fun `the YAML context collectors give their context in their order`() {
    // Four sources of context: a schema named after application.yml, a sibling profile file,
    // Spring metadata for spring.datasource.url, and a class bound to spring.mail.
    write("application.schema.json", """{"properties": {"spring": {"properties": {"datasource": {"type": "object"}, "mail": {"type": "object"}}}}}""")
    write("application-dev.yml", "spring:\n  datasource:\n    username: sa\n")
    write("META-INF/additional-spring-configuration-metadata.json", """{"properties": [{"name": "spring.datasource.url", "type": "java.lang.String"}]}""")
    write("src/MailProperties.java", "@ConfigurationProperties(prefix = \"spring.mail\")\nclass MailProperties {\n  private String smtpHost;\n}\n")
    val at = caret("application.yml", "spring:\n  datasource:\n    url: jdbc:h2:mem:db\n  |\n")
    assertEquals(listOf("1 yaml-json-schema-collector: yaml-json-schema json schema based context collector for yaml files: keys under spring (near 'datasource')",
                        "2 IouAndSpring: iou application-dev.yml, spring Spring configuration properties under spring",
                        "3 RagAndSpring: rag application-dev.yml:1, spring Spring configuration properties under spring",
                        "10 SpringContextCollector: spring Spring configuration properties under spring"), context(at))
    val (_, items) = CompletionChecks.context(at.first, at.second).last()
    // The Spring item joins the metadata property and its type with the field smtpHost, which
    // becomes the key smtp-host under the class's prefix.
    assertEquals("spring.datasource.url: java.lang.String\nspring.mail.smtp-host: String", items.single().text)
    assertEquals("datasource: object\nmail: object", CompletionChecks.context(at.first, at.second).first().second.single().text)
  }

  @Test
  fun `the schema keys near the caret are those inside a value, beside a key before the caret, or at the top`() {
    write("a.schema.json", schema)
    write("b.schema.json", schema)
    write("c.schema.json", schema)
    // With the caret indented under server, the keys are those under it. After the top-level
    // logging line they are top-level, near the key just before the caret. With only a comment
    // before the caret there is no key to be near.
    assertEquals("1 yaml-json-schema-collector: yaml-json-schema json schema based context collector for yaml files: keys under server (near 'server')",
                 context(caret("a.yaml", "server:\n  |\n")).first())
    assertEquals("1 yaml-json-schema-collector: yaml-json-schema json schema based context collector for yaml files: top-level keys (near 'logging')",
                 context(caret("b.yaml", "server:\n  port: 1\nlogging: info\n|")).first())
    assertEquals("1 yaml-json-schema-collector: yaml-json-schema json schema based context collector for yaml files: top-level keys",
                 context(caret("c.yaml", "# settings\n|")).first())
  }

  @Test
  fun `the Spring collector narrows to the keys around the caret that properties are under, in Spring configuration files only`() {
    write("META-INF/spring-configuration-metadata.json",
          """{"properties": [{"name": "spring.datasource.url"}, {"name": "spring.datasource.username"}, {"name": "spring.jpa.show-sql"}]}""")
    val datasource = caret("application.yml", "spring:\n  datasource:\n    url: x\n    |\n")
    assertEquals("10 SpringContextCollector: spring Spring configuration properties under spring.datasource", context(datasource).last())
    // No property in the metadata is under spring.mail, so bootstrap.yml stays at spring, the
    // deepest key that properties are under.
    assertEquals("10 SpringContextCollector: spring Spring configuration properties under spring",
                 context(caret("bootstrap.yml", "spring:\n  mail:\n    |\n")).last())
    // service.yml is not a Spring configuration file by name, so the collector still appears but
    // gives no items.
    assertEquals("10 SpringContextCollector: ", context(caret("service.yml", "spring:\n  |\n")).last())
  }

  @Test
  fun `completion is skipped where a schema applies, and a key the schema does not allow in a suggestion is reported`() {
    write("service.schema.json", schema)
    val at = caret("service.yaml", "server:\n  port: 8080\n  hots: x\n  |\nlabels:\n  team: a\n")
    assertEquals(SkipLocationReason.YAML_CC_NOT_SUPPORTED_WHEN_SCHEMA_DEFINED, CompletionChecks.skipReason(at.first, at.second)?.first)
    assertEquals(listOf("CRITICAL 19-25 Property 'adress' is not allowed"), errors(at, "address: 0.0.0.0\n  adress: localhost"))
    assertEquals(emptyList<String>(), errors(caret("service.yaml", "server:\n  port: 8080\n  hots: x\n  |\nlabels:\n  team: a\n"), "\nlabels:\n  any: 1"))
    val plain = caret("plain.yaml", "server:\n  |\n")
    assertNull(CompletionChecks.skipReason(plain.first, plain.second))
    assertEquals(emptyList<String>(), errors(plain, "adress: x"))
  }

  @Test
  fun `a suggestion for a file of another language is left alone`() {
    write("notes.schema.json", schema)
    // A schema is present, but a .txt file gets no errors, no skip reason and no context, even for
    // a key the schema forbids.
    val at = caret("notes.txt", "server:\n  |\n")
    assertEquals(emptyList<Any>(), CompletionChecks.enrich(at.first, at.second, "adress: x\n"))
    assertNull(CompletionChecks.skipReason(at.first, at.second))
    assertEquals(emptyList<String>(), context(at))
  }
}
