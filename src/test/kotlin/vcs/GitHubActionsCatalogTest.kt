/*
 * Tests the project's GitHub Actions catalog against a local server that serves tags and action
 * files from a folder tree, github/<owner>/<repo>/<tag>/. Setup writes that tree, plus a workflow
 * that uses two remote actions and one local action. Tests open the project, query the catalog,
 * and read the server's request log to see what was fetched. Each test disposes its project before
 * the server stops.
 */
package vcs

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.vcs.github.ultimate.features.cache.GitHubActionFileNotFoundException
import com.intellij.vcs.github.ultimate.features.cache.GitHubActionName
import com.intellij.vcs.github.ultimate.features.cache.GitHubActionsCatalog
import host.GitHubActions
import host.GitHubServer
import kotlinx.coroutines.runBlocking
import org.jetbrains.plugins.github.api.GithubServerPath
import org.jetbrains.plugins.github.authentication.accounts.GHAccountManager
import org.jetbrains.plugins.github.authentication.accounts.GithubAccount
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class GitHubActionsCatalogTest {
  @TempDir
  lateinit var folder: Path
  private lateinit var server: GitHubServer
  private lateinit var project: Project

  private fun write(path: String, text: String) = folder.resolve(path).also { Files.createDirectories(it.parent) }.let { Files.writeString(it, text) }

  @BeforeEach
  fun setUp() {
    // Puts the system path, and with it the cache checked below, in the temporary folder.
    System.setProperty("idea.system.path", folder.resolve("system").toString())
    // Each file's name holds its tag, so a test can tell which version was read.
    for (tag in listOf("v4", "v4.1.9", "v4.1.10")) {
      write("github/actions/checkout/$tag/action.yml", "name: Checkout $tag\ninputs:\n  fetch-depth:\n    description: Commits\n    default: 1\n" +
                                                       "outputs:\n  ref:\n    description: The ref\n")
    }
    write("github/actions/setup-node/v4/action.yaml", "name: Setup Node\ninputs:\n  node-version:\n    required: true\n")
    write("project/.github/workflows/ci.yml", "jobs:\n  build:\n    steps:\n      - uses: actions/checkout@v4\n      - uses: actions/setup-node@v4\n" +
                                              "      - uses: ./tools/greet\n")
    write("project/tools/greet/action.yml", "name: Greet\ninputs:\n  who:\n    default: world\n")
    server = GitHubServer.start(folder.resolve("github"))
    project = Project(folder.resolve("project"))
  }

  @AfterEach
  fun tearDown() {
    project.dispose()
    server.stop()
  }

  /**
   * A getter rather than a field, since one test replaces project with a new one.
   */
  private val catalog get() = project.service<GitHubActionsCatalog>()

  private fun contentRequests() = server.requests.filter { "/contents/" in it }

  @Test
  fun `opening the project fetches versions and files, and a second start reads the stored state`() {
    GitHubActions.openProject(project)
    val cached = folder.resolve("system/github-actions/cache/actions/checkout/v4/action.yml")
    assertTrue(Files.exists(cached))
    // The cache lists each action beside the stored file it was read from.
    assertTrue(GitHubActions.cacheLines(project).contains("  actions/checkout@v4 -> file://$cached"))
    project.dispose()

    server.requests.clear()
    project = Project(folder.resolve("project"))
    assertEquals(listOf("v4", "v4.1.9", "v4.1.10"), catalog.getVersions(GitHubActionName("actions/checkout")).map { it.value }.toList())
    assertEquals("Checkout v4", catalog.resolveActionMetadata("actions/checkout@v4")!!.name)
    // awaitCoroutines lets any background fetch finish first, so an empty list means the reopened
    // project answered from the stored state.
    project.container.awaitCoroutines()
    assertEquals(emptyList<String>(), contentRequests())
  }

  @Test
  fun `the catalog lists actions and versions in version order and resolves metadata`() {
    GitHubActions.openProject(project)
    assertEquals(listOf("./tools/greet", "actions/checkout", "actions/setup-node"), catalog.getAllActions().map { it.value }.sorted().toList())
    // Sorted by version, v4.1.9 comes before v4.1.10; plain string order would put v4.1.10 first.
    assertEquals(listOf("v4", "v4.1.9", "v4.1.10"), catalog.getVersions(GitHubActionName("actions/checkout")).sorted().map { it.value }.toList())

    // v4.1.10 is not used by the workflow. The first call gives null, and the metadata is there
    // once the project's coroutines finish.
    assertNull(catalog.resolveActionMetadata("actions/checkout@v4.1.10"))
    project.container.awaitCoroutines()
    val metadata = catalog.resolveActionMetadata("actions/checkout@v4.1.10")!!
    assertEquals("Checkout v4.1.10", metadata.name)
    // The YAML default 1 comes back as the string "1".
    assertEquals("1", metadata.inputs.getValue("fetch-depth").default)
    assertEquals("The ref", metadata.outputs.getValue("ref").description)
    assertTrue(catalog.resolveActionMetadata("actions/setup-node@v4")!!.inputs.getValue("node-version").required)
  }

  @Test
  fun `a local action resolves to the project's own file`() {
    // With no project opened, the local action is read from the project folder with no request to
    // the server.
    val metadata = runBlocking { catalog.reloadActionData("./tools/greet") }!!
    assertEquals("file://${folder.resolve("project/tools/greet/action.yml")}", metadata.fileUrl)
    assertEquals("world", metadata.inputs.getValue("who").default)
    assertEquals(emptyList<String>(), contentRequests())
    // a path out of the project is no local action
    assertNull(runBlocking { catalog.reloadActionData("./../github/actions/checkout/v4") })
  }

  @Test
  fun `clearing empties the cache and reloading fetches an action again`() {
    GitHubActions.openProject(project)
    // Clearing empties both the listed state and the cache folder on disk.
    catalog.clearCache()
    assertEquals(listOf("Cache: 0 actions, 0 files"), GitHubActions.cacheLines(project))
    assertTrue(Files.notExists(folder.resolve("system/github-actions/cache")))

    server.requests.clear()
    assertEquals("Checkout v4", runBlocking { catalog.reloadActionData("actions/checkout@v4") }!!.name)
    // Reloading fetches only action.yml at ref v4.
    assertEquals(listOf("GET /repos/actions/checkout/contents/action.yml?ref=v4 -> 200"), contentRequests())
    // After clearing, only the version just reloaded is listed.
    assertEquals(listOf("v4"), catalog.getVersions(GitHubActionName("actions/checkout")).map { it.value }.toList())
  }

  @Test
  fun `an action the server lacks is recorded as a failure and the others still load`() {
    // The server has no such repository, so the reload gives null. The failure is kept, and
    // resolving afterwards throws instead of giving null.
    assertNull(runBlocking { catalog.reloadActionData("actions/missing@v1") })
    val failure = assertThrows<GitHubActionFileNotFoundException> { catalog.resolveActionMetadata("actions/missing@v1") }
    assertTrue(failure.message!!.contains("No action.yml or action.yaml in 'actions/missing@v1'"), failure.message)
    assertTrue(server.requests.contains("GET /repos/actions/missing/contents/action.yml?ref=v1 -> 404"))
    assertEquals("Setup Node", runBlocking { catalog.reloadActionData("actions/setup-node@v4") }!!.name)
  }

  @Test
  fun `with only an enterprise account the public actions and their versions are still found`() {
    // An account on an enterprise server path under /api/v3 of the same local server; public
    // actions must still be found.
    val enterprise = GithubAccount("me", GithubServerPath("${server.url}/api/v3"))
    ApplicationManager.getApplication().getService(GHAccountManager::class.java).updateAccount(enterprise, "token")
    try {
      GitHubActions.openProject(project)
      assertEquals(listOf("v4", "v4.1.9", "v4.1.10"), catalog.getVersions(GitHubActionName("actions/checkout")).sorted().map { it.value }.toList())
      assertEquals("Checkout v4", catalog.resolveActionMetadata("actions/checkout@v4")!!.name)
    }
    finally {
      // Drops the account service so the account does not reach other tests.
      ApplicationManager.getApplication().container.drop(GHAccountManager::class.java)
    }
  }

  @Test
  fun `every tag of an action with many tags is kept as a version`() {
    // Empty tag folders are enough to count as versions; with the three tags from setup that makes
    // 153 in all.
    for (i in 1..150) Files.createDirectories(folder.resolve("github/actions/checkout/v5.0.$i"))
    GitHubActions.openProject(project)
    assertEquals(153, catalog.getVersions(GitHubActionName("actions/checkout")).count())
  }

  /**
   * The timeout fails the test if the refresh does not end within 60 seconds.
   */
  @Test
  @Timeout(60)
  fun `the refresh ends with more actions than are fetched at once`() {
    // Twenty more actions on the server. With checkout and setup-node, 22 names start with
    // actions/, and the local action is not counted.
    for (i in 1..20) write("github/actions/a$i/v1/action.yml", "name: A$i\n")
    GitHubActions.openProject(project)
    assertEquals(22, catalog.getAllActions().count { it.value.startsWith("actions/") })
  }
}
