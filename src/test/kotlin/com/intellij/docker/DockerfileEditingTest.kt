/*
 * Drives Dockerfile support on a temporary project: inspections and their fixes, heredoc end
 * markers, completion, find usages, the shell plugin banner and the Dockerfile search. Each test
 * writes its files into the temp folder and looks them up as PSI through the local file system.
 * CodeInsight runs inspections, completion, usages and banners on that PSI, while launcher.run
 * sends commands such as fixes, banner clicks and plugin state changes. Since tests change the
 * shell plugin state and the banner's "don't show again" flag, the after-each step puts both back.
 */
package com.intellij.docker

import com.intellij.docker.dockerFile.lexer.DockerTokenTypes
import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.components.service
import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import host.CodeInsight
import host.DockerEngine
import host.Launcher
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class DockerfileEditingTest {
  @TempDir
  lateinit var folder: Path
  /**
   * Lazy so the project is only built after JUnit has injected the lateinit folder; building it at
   * construction would read folder too early.
   */
  private val launcher by lazy { Launcher(Project(folder)) }

  /**
   * Creates the parent directories first, so nested names such as "api/web.Dockerfile" can be
   * written.
   */
  private fun write(name: String, text: String) = Files.createDirectories(folder.resolve(name).parent).let { Files.writeString(folder.resolve(name), text) }

  /**
   * The `!!` fails the test if the file just written is not found.
   */
  private fun psi(name: String) = PsiManager.getInstance(launcher.project).findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve(name))!!)

  /**
   * Each problem reads as "line inspection", e.g. "6 DockerFileHeredocDelimiters", in the order
   * CodeInsight returns them.
   */
  private fun problems(name: String) = CodeInsight.inspect(psi(name)).map { "${it.line} ${it.inspection}" }

  /**
   * Numbers the completion files 0.Dockerfile, 1.Dockerfile and so on, so no two completions share
   * a file.
   */
  private var completions = 0

  /** Completion at the `|` of the text, in a Dockerfile of its own. */
  private fun complete(text: String): List<String> {
    val name = "${completions++}.Dockerfile"
    write(name, text.replace("|", ""))
    // Removing the one `|` leaves the text before it unchanged, so its index is the caret offset
    // in the written file; "FROM al|" gives offset 7.
    return CodeInsight.complete(psi(name), text.indexOf('|'))
  }

  private fun usages(name: String, line: Int, column: Int): List<String> {
    val file = psi(name)
    val found = CodeInsight.findUsages(file, file.text.lines().take(line - 1).sumOf { it.length + 1 } + column - 1)!!
    // The result starts with the target's description, followed by one "line: text" entry per
    // usage.
    return listOf(found.target) + found.usages.map { "${CodeInsight.lineOf(file, it.textRange.startOffset)}: ${it.text}" }
  }

  @AfterEach
  fun plainHost() {
    // Undoes the shell plugin state that tests set with "shell-plugin ..." commands, and re-arms
    // the banner flag cleared by "Don't show again".
    PluginManagerCore.setPluginState(PluginId.getId("com.jetbrains.sh"), null)
    PropertiesComponent.getInstance().setValue("do.not.show.again.docker.missing.shell.plugin.notification", "false")
  }

  @Test
  fun `the inspections with fixes report their problems and the fixes rewrite the file`() {
    write("Dockerfile", """
      FROM alpine AS base
      RUN apk add curl &&
          curl -O https://example.org/a
      COPY ['a.txt', 'b.txt']
      ENTRYPOINT run.sh --serve
      RUN <<A <<B
      echo one

    """.trimIndent())
    assertEquals(listOf("6 DockerFileHeredocDelimiters", "2 DockerFileRunCommandMissingContinuation", "5 DockerFileEntrypointWithoutExec",
                        "4 DockerJsonFormStringLiterals"), problems("Dockerfile"))
    assertEquals("Heredoc is not closed: end marker A, B is missing", CodeInsight.inspect(psi("Dockerfile"))[0].descriptor.descriptionTemplate)
    // Applies the fix at column 1 of each problem line. The expected text below shows the added
    // backslash with the next line's indent dropped, double quotes, the exec prefix, and the
    // markers A and B appended in order.
    for (line in listOf(2, 4, 5, 6)) launcher.run("fix Dockerfile $line 1")
    assertEquals("""
      FROM alpine AS base
      RUN apk add curl && \
      curl -O https://example.org/a
      COPY ["a.txt", "b.txt"]
      ENTRYPOINT exec run.sh --serve
      RUN <<A <<B
      echo one
      A
      B

    """.trimIndent(), Files.readString(folder.resolve("Dockerfile")))
    // Once the fixes are applied, no problem is left.
    assertEquals(listOf<String>(), problems("Dockerfile"))
  }

  @Test
  fun `the markers of only the heredocs left open are missing`() {
    // Heredoc A is closed by its own line; only B is still open.
    write("Dockerfile", "FROM alpine\nRUN <<A <<B cat\none\nA\ntwo\n")
    launcher.run("fix Dockerfile 2 1")
    // Only B's marker is appended, after the last body line.
    assertEquals("FROM alpine\nRUN <<A <<B cat\none\nA\ntwo\nB\n", Files.readString(folder.resolve("Dockerfile")))
  }

  @Test
  fun `a duplicated stage name is reported at each repeat, the first one once, and a heredoc only as COPY destination`() {
    write("Dockerfile", """
      FROM golang AS build
      FROM alpine AS build
      FROM alpine AS build
      COPY /src <<EOF
      EOF
      COPY <<A <<B
      A
      B
      COPY <<EOF /dst
      EOF
      ADD <<EOF
      EOF
    """.trimIndent())
    assertEquals(listOf("2 DockerFileDuplicatedStageName", "1 DockerFileDuplicatedStageName", "3 DockerFileDuplicatedStageName",
                        "4 DockerFileCopyHeredoc", "6 DockerFileCopyHeredoc"), problems("Dockerfile"))
  }

  @Test
  fun `a Dockerfile without these problems and a file that is no Dockerfile get none`() {
    // Covers what the inspections must accept: a backslash continuation across a comment line,
    // `<<-` with a tab-indented end marker, JSON form in double quotes, and an exec ENTRYPOINT.
    write("web.Dockerfile", """
      ARG GO=1.22
      FROM golang:${'$'}{GO} AS build
      RUN go build -o /out/app . && \
          # then test
          go test ./...
      RUN <<-EOF
      	echo built
      	EOF
      COPY <<CONF /etc/app.conf
      mode=release
      CONF
      FROM alpine AS final
      COPY --from=build ["/out/app", "/usr/bin/app"]
      ENTRYPOINT exec app
      CMD ["--serve"]
    """.trimIndent())
    // The same faulty lines in a .txt file raise nothing, as it isn't a Dockerfile.
    write("notes.txt", "RUN <<EOF\nRUN a &&\n  b\nENTRYPOINT run.sh\nCOPY ['a', 'b']\n")
    assertEquals(listOf<String>(), problems("web.Dockerfile") + problems("notes.txt"))
  }

  @Test
  fun `completion offers keywords at a line start, declared variables, ADD and COPY options and the engine's images`() {
    DockerEngine.addImage("alpine:3.20")
    DockerEngine.addImage("golang:1.22")
    val text = "ARG GO=1\nFROM golang:\${GO} AS build\nENV APP=/app\nARG LATE\n"
    // An empty line start offers every keyword, in DockerTokenTypes.KEYWORDS order.
    assertEquals(DockerTokenTypes.KEYWORDS, complete("$text|"))
    // The prefix "c" matches case-insensitively, giving CMD and COPY.
    assertEquals(listOf("CMD", "COPY"), complete("${text}c|"))
    // Plain argument text after WORKDIR offers nothing.
    assertEquals(listOf<String>(), complete("${text}WORKDIR a|"))
    // Only variables declared above the caret are offered: GO and APP, but not LATE, which is
    // declared after it.
    assertEquals(listOf("GO", "APP"), complete(text.replace("ENV APP=/app\n", "ENV APP=/app\nWORKDIR \$|\n")))
    // Inside `${`, the typed prefix A narrows the list to APP.
    assertEquals(listOf("APP"), complete(text.replace("ENV APP=/app\n", "ENV APP=/app\nWORKDIR \${A|}\n")))
    // Options are offered only before the first argument; once an argument is present, "--" offers
    // none.
    assertEquals(listOf("--from=", "--chown=", "--chmod=", "--link", "--parents", "--exclude="), complete("${text}COPY | b /c"))
    assertEquals(listOf("--chown=", "--chmod=", "--checksum="), complete("${text}ADD --c|"))
    assertEquals(listOf<String>(), complete("${text}COPY a --|"))
    // Images come from the Docker engine and are filtered by the typed prefix, so "al" keeps only
    // alpine:3.20.
    assertEquals(listOf("alpine:3.20"), complete("${text}FROM al|"))
  }

  @Test
  fun `variables complete inside RUN shell code once the shell plug-in injects it`() {
    val text = "ARG GO=1\nENV APP=/app\nRUN echo \$| && ls\nARG LATE\n"
    // Without the shell plugin, shell code in RUN gets no variable completion.
    assertEquals(listOf<String>(), complete(text))
    launcher.run("shell-plugin enabled")
    assertEquals(listOf("GO", "APP"), complete(text))
    assertEquals(listOf("APP"), complete(text.replace("\$|", "\${A|}")))
    // A plain word in the injected shell code offers no variables.
    assertEquals(listOf<String>(), complete(text.replace("\$|", "ec|")))
  }

  @Test
  fun `find usages lists the uses of an ARG, an ENV and a stage`() {
    write("Dockerfile", """
      ARG GO=1.22
      FROM golang:${'$'}{GO} AS build
      ENV OUT=/out GO=2
      RUN go build -o ${'$'}OUT
      FROM build AS test
      COPY --from=build ${'$'}OUT/app ${'$'}{GO}
    """.trimIndent())
    assertEquals(listOf("ARG variable GO", "2: \${GO}"), usages("Dockerfile", 1, 5))
    assertEquals(listOf("ENV variable OUT", "6: \$OUT"), usages("Dockerfile", 6, 20))
    assertEquals(listOf("stage build", "5: build", "6: build"), usages("Dockerfile", 2, 23))
  }

  @Test
  fun `the banner offers to install or enable the shell plug-in until it is enabled or dismissed`() {
    write("Dockerfile", "FROM alpine\n")
    write("notes.txt", "FROM alpine\n")
    // Shows each banner as its text followed by its action names.
    fun banner(name: String) = CodeInsight.banners(launcher.project, LocalFileSystem.getInstance().findFileByNioFile(folder.resolve(name))!!).map { listOf(it.text) + it.actions.keys }
    val text = "Shell code in RUN instructions needs the Shell Script plugin"
    assertEquals(listOf(listOf(text, "Install Shell Script plugin", "Don't show again")), banner("Dockerfile"))
    assertEquals(listOf<Any>(), banner("notes.txt"))
    launcher.run("shell-plugin disabled")
    assertEquals(listOf(listOf(text, "Enable Shell Script plugin", "Don't show again")), banner("Dockerfile"))
    // Click 1 is the first action, here enabling the plugin, after which no banner shows.
    launcher.run("banner Dockerfile click 1")
    assertEquals(listOf<Any>(), banner("Dockerfile"))
    launcher.run("shell-plugin missing")
    // With the plugin missing, click 1 installs it and the banner goes away.
    launcher.run("banner Dockerfile click 1")
    assertEquals(listOf<Any>(), banner("Dockerfile"))
    launcher.run("shell-plugin missing")
    // Click 2, "Don't show again", dismisses the banner.
    launcher.run("banner Dockerfile click 2")
    assertEquals(listOf<Any>(), banner("Dockerfile"))
  }

  @Test
  fun `the search lists the project's Dockerfiles by name, none in dumb mode`() {
    // Only names that are Dockerfile, end in .Dockerfile or start with "Dockerfile." count;
    // notes.txt and Dockerfile-notes.md don't.
    for (name in listOf("Dockerfile", "api/web.Dockerfile", "api/Dockerfile.dev", "api/notes.txt", "api/Dockerfile-notes.md")) write(name, "")
    fun found() = service<DockerFileSearch>().getDockerFiles(launcher.project).map { folder.relativize(it.toNioPath()).toString() }
    assertEquals(listOf("Dockerfile", "api/Dockerfile.dev", "api/web.Dockerfile"), found())
    // In dumb mode the search returns nothing.
    launcher.run("dumb on")
    assertEquals(listOf<String>(), found())
  }
}
