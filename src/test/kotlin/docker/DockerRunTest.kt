/*
 * Checks Docker run markers and run configurations for Dockerfiles in a temporary project. Tests
 * write Dockerfiles and their sources, then register Docker servers in `RemoteServersManager`.
 * They read the gutter markers through `RunLineMarkers` and render each marker's actions as an
 * indented menu. `pick` queues answers with `Host.answer` before showing a menu, then returns only
 * the Docker, error and edit events that followed. Servers are registered with the
 * application-level manager, so `removeServers` runs after each test.
 */
package docker

import com.intellij.docker.DockerCloudType
import com.intellij.docker.deployment.DockerRunConfig
import com.intellij.docker.deploymentSource.DockerFileDeploymentSourceType
import com.intellij.execution.RunManager
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.remoteServer.configuration.RemoteServersManager
import host.DockerEngine
import host.Host
import host.Launcher
import host.Menus
import host.RunLineMarkers
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class DockerRunTest {
  @TempDir
  lateinit var folder: Path
  private val launcher by lazy { Launcher(Project(folder)) }
  private val project get() = launcher.project

  /**
   * Creates the missing parent folders first, so nested paths such as `app/docker/Dockerfile` can
   * be written in one call.
   */
  private fun write(name: String, text: String) = Files.createDirectories(folder.resolve(name).parent).let { Files.writeString(folder.resolve(name), text) }

  /**
   * The `!!` fails the test if the file can't be found through the local file system.
   */
  private fun psi(name: String) = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve(name))!!)

  private fun markers(name: String) = RunLineMarkers.collect(psi(name))

  /** The menu's items as the host shows them, a popup group's items indented under it. */
  private fun menu(actions: Array<AnAction>, indent: String = ""): List<String> = actions.flatMap { action ->
    if (action is Separator) return@flatMap listOf("$indent----")
    // Uses a clone of the template presentation for the event, which is labelled with the place
    // `gutter`.
    val event = AnActionEvent(launcher.dataContext(), action.templatePresentation.clone(), "gutter")
    // A group's children are listed under it with two more spaces of indent, at any depth.
    listOf(indent + event.presentation.text) + if (action is ActionGroup) menu(action.getChildren(event), "$indent  ") else listOf()
  }

  /** Picks the items in the menu of the marker on the line, as the user does, and returns what the host was shown. */
  private fun pick(name: String, line: Int, vararg items: String): List<String> {
    // Fails unless exactly one marker sits on that line.
    val marker = markers(name).single { it.line == line }
    // Answers are queued before the menu opens, so the host consumes them in order as the menu and
    // any popups ask.
    items.forEach { Host.answer(it) }
    // Records the event count so only events caused by this pick are returned.
    val shown = Host.events.size
    Menus.show(marker.tooltip!!, DefaultActionGroup(*marker.info.actions), launcher.dataContext())
    return Host.events.drop(shown).filter { it.startsWith("Docker engine") || it.startsWith("Error") || it.startsWith("Edit") }
  }

  private fun addServers(vararg names: String) = names.forEach {
    RemoteServersManager.getInstance().run { addServer(createServer(DockerCloudType.getInstance(), it)) }
  }

  private fun fromContext(name: String, line: Int): RunnerAndConfigurationSettings? {
    val file = psi(name)
    return RunLineMarkers.configurationFromContext(file.findElementAt(file.text.lines().take(line - 1).sumOf { it.length + 1 })!!)
  }

  @AfterEach
  fun removeServers() {
    // Unregisters every Docker server so the next test starts with none.
    RemoteServersManager.getInstance().run { getServers(DockerCloudType.getInstance()).forEach { removeServer(it) } }
  }

  /**
   * A multi-stage Dockerfile with an `ARG` before the first `FROM`. Its relative `COPY src/` is
   * found in `app`, while the `COPY --from=build` names a stage.
   */
  private val multiStage = "ARG V=3.20\nFROM alpine:\${V} AS build\nCOPY src/ /src\nRUN make -C /src\nFROM alpine\nCOPY --from=build /src/out /app\n"

  @Test
  fun `a run marker on the first FROM offers the existing configurations and temporary runs on the servers without one`() {
    write("app/docker/Dockerfile", multiStage)
    write("app/src/main.c", "")
    addServers("a", "b", "c")
    // The context configuration is made for server `a`. The menu then offers that configuration
    // first and temporary runs only for `b` and `c`.
    RunManager.getInstance(project).addConfiguration(fromContext("app/docker/Dockerfile", 3)!!)
    val marker = markers("app/docker/Dockerfile").single()
    assertEquals(2 to "FROM", marker.line to marker.element.text)
    assertEquals(listOf("Run 'app/docker/Dockerfile on a'", "Build 'app/docker/Dockerfile on a'", "Edit 'app/docker/Dockerfile on a'...", "----",
                        "Run", "  Run on 'b'", "  Run on 'c'", "Build", "  Build on 'b'", "  Build on 'c'", "New Run Configuration..."),
                 menu(marker.info.actions))
  }

  @Test
  fun `run from the marker builds with the detected context folder and runs, build only builds and leaves the configuration running, edit shows it`() {
    write("app/docker/Dockerfile", multiStage)
    write("app/src/main.c", "")
    addServers("local")
    val dockerfile = folder.resolve("app/docker/Dockerfile")
    // Container numbers differ between runs, so they are replaced to keep the comparison stable.
    val shown = pick("app/docker/Dockerfile", 2, "Run on 'local'").map { it.replace(Regex("container-\\d+"), "container") }
    // The image name is the last word of the build event, and it is reused in the expected texts.
    val image = shown[0].substringAfterLast(' ')
    val build = "Docker engine 'local': build $dockerfile with context folder ${folder.resolve("app")}: image $image"
    assertEquals(listOf(build, "Docker engine 'local': run image $image: container"), shown)
    // Build only emits just the build event and starts no container.
    assertEquals(listOf(build), pick("app/docker/Dockerfile", 2, "Build 'app/docker/Dockerfile on local'"))
    assertEquals(listOf("Edit Run Configuration: 'app/docker/Dockerfile on local' (Docker) Dockerfile: $dockerfile, " +
                        "context folder: ${folder.resolve("app")}, server: local, build only: false"),
                 pick("app/docker/Dockerfile", 2, "Edit 'app/docker/Dockerfile on local'..."))
    assertTrue(image in DockerEngine.images())
  }

  @Test
  fun `a configuration from context on a Dockerfile has the detected context folder, none on another file`() {
    write("app/docker/Dockerfile", multiStage)
    write("app/src/main.c", "")
    write("notes.txt", "FROM alpine\n")
    val configuration = fromContext("app/docker/Dockerfile", 5)!!.configuration as DockerRunConfig
    assertEquals(listOf(DockerFileDeploymentSourceType, folder.resolve("app").toString()),
                 listOf(configuration.sourceType, configuration.deploymentConfiguration.contextFolderPath))
    // A file that isn't a Dockerfile gets no configuration, even though it contains `FROM`.
    assertNull(fromContext("notes.txt", 1))
  }

  @Test
  fun `a Dockerfile with no FROM gets no marker`() {
    write("Dockerfile", "RUN echo no base\n")
    addServers("local")
    assertEquals(listOf<Any>(), markers("Dockerfile"))
  }

  @Test
  fun `the context folder is the nearest one up to the project with every local source, else none`() {
    // From `app/docker`, `src/` exists only one level up, in `app`, where `a.txt` also exists. The
    // test expects `app`, so the URL, the `$V` path and the `*.c` wildcard aren't required to
    // exist, and `--from` sources are skipped.
    write("app/docker/Dockerfile", "FROM alpine\nCOPY src/ a.txt /src/\nADD https://example.org/x \$V/y *.c /x/\nCOPY --from=build /out /out\n")
    write("app/src/main.c", "")
    write("app/docker/a.txt", "")
    write("app/a.txt", "")
    write("plain/Dockerfile", "FROM alpine\nRUN true\n")
    write("missing/Dockerfile", "FROM alpine\nCOPY nowhere.txt /\n")
    fun context(name: String) = (fromContext(name, 1)!!.configuration as DockerRunConfig).deploymentConfiguration.contextFolderPath
    // A Dockerfile with no sources gets its own folder. A source that exists nowhere up to the
    // project gives null.
    assertEquals(listOf(folder.resolve("app").toString(), folder.resolve("plain").toString(), null),
                 listOf(context("app/docker/Dockerfile"), context("plain/Dockerfile"), context("missing/Dockerfile")))
  }

  @Test
  fun `a run on a server that is gone reports the error and sends nothing`() {
    write("docker/Dockerfile", "FROM alpine\n")
    addServers("gone", "here")
    // The configuration is bound to `gone`, the first server, before the servers are replaced by
    // `here` alone.
    RunManager.getInstance(project).addConfiguration(fromContext("docker/Dockerfile", 1)!!)
    removeServers()
    addServers("here")
    assertEquals(listOf("Error running 'docker/Dockerfile on gone': Docker server 'gone' is not set up"),
                 pick("docker/Dockerfile", 1, "Run 'docker/Dockerfile on gone'"))
  }
}
