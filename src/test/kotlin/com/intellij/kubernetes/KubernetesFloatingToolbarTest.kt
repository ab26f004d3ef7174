/*
 * Exercises the Kubernetes floating toolbar over a YAML manifest. It covers when the toolbar
 * shows; how apply, delete, reload and compare reach the selected context's KubernetesCluster; and
 * the context and namespace combos. Before each test, a kubeconfig with two contexts is written
 * into a home folder, user.home is pointed at it, and deploy.yaml is opened with a launcher. The
 * visibility setting has a backend value that the frontend follows asynchronously, so
 * setVisibility and eventually poll until both agree. Actions run as launcher commands, and run
 * returns only the Host events they produced. Tear-down closes the launcher and restores
 * user.home.
 */
package com.intellij.kubernetes

import com.intellij.clouds.kubernetes.frontend.editor.floatingToolbar.KubernetesFloatingToolbarSettingsFrontend
import com.intellij.kubernetes.api.KubernetesApiGlobalPersistence
import com.intellij.kubernetes.editor.floatingToolbar.KubernetesFloatingToolbarSettingsBackend
import com.intellij.kubernetes.editor.floatingToolbar.KubernetesFloatingToolbarVisibility
import com.intellij.kubernetes.editor.floatingToolbar.KubernetesFloatingToolbarVisibility.ALWAYS
import com.intellij.kubernetes.editor.floatingToolbar.KubernetesFloatingToolbarVisibility.NEVER
import com.intellij.kubernetes.editor.floatingToolbar.KubernetesFloatingToolbarVisibility.ON_MOUSE_MOVEMENT
import com.intellij.kubernetes.frontend.FrontendKubernetesApiProvider
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.project.Project
import host.Host
import host.KubernetesCluster
import host.Launcher
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class KubernetesFloatingToolbarTest {
  @TempDir
  lateinit var folder: Path
  private lateinit var launcher: Launcher
  /**
   * Kept so tear-down can restore it, since kubeconfig redirects user.home to the test folder.
   */
  private val home = System.getProperty("user.home")
  // Each test has clusters of its own: the contexts are named after the test folder.
  private val dev get() = "dev-${folder.fileName}"
  /**
   * The long name is there to test shortening in the context combo.
   */
  private val prod get() = "production-cluster-${folder.fileName}-europe-west"

  @BeforeEach
  fun setUp() {
    // dev sets namespace team-a, which apply and delete then use; prod sets none.
    kubeconfig("{name: $dev, context: {namespace: team-a}}", "{name: $prod, context: {}}")
    Files.createDirectories(folder.resolve("project"))
    write("deploy.yaml", "apiVersion: apps/v1\nkind: Deployment\nmetadata:\n  name: web\n---\napiVersion: v1\nkind: Service\nmetadata:\n  name: web\n")
    launcher = Launcher(Project(folder.resolve("project")))
    // The backend setting outlives a test, so each test starts from ON_MOUSE_MOVEMENT.
    setVisibility(ON_MOUSE_MOVEMENT)
  }

  @AfterEach
  fun tearDown() {
    launcher.run("close")
    System.setProperty("user.home", home)
  }

  private fun kubeconfig(vararg contexts: String) {
    // Writes the contexts as a YAML flow list; called with no arguments, it gives "contexts: []".
    Files.createDirectories(folder.resolve("home/.kube")).resolve("config").let { Files.writeString(it, "contexts: [${contexts.joinToString()}]\n") }
    System.setProperty("user.home", folder.resolve("home").toString())
  }

  private fun write(name: String, text: String) = Files.writeString(folder.resolve("project").resolve(name), text)

  /** Sets the backend's setting and waits until the frontend follows it. */
  private fun setVisibility(visibility: KubernetesFloatingToolbarVisibility) {
    KubernetesFloatingToolbarSettingsBackend.getInstance().visibility.value = visibility
    eventually { KubernetesFloatingToolbarSettingsFrontend.getInstance().visibilityFlow.value == visibility }
  }

  private fun eventually(condition: () -> Boolean) {
    // Polls every 20 ms for up to 5 seconds and fails with "timed out" instead of waiting forever.
    val deadline = System.currentTimeMillis() + 5000
    while (!condition()) {
      assertTrue(System.currentTimeMillis() < deadline, "timed out")
      Thread.sleep(20)
    }
  }

  /** What the user sees on the toolbar action [id] over the open editor. */
  private fun presentation(id: String): Presentation = launcher.update(ActionManager.getInstance().getAction(id), launcher.dataContext()).presentation

  private fun run(vararg commands: String): List<String> {
    // Remembers the event count first; with 12 events already logged, the result is the events
    // from index 12 on.
    val start = Host.events.size
    commands.forEach(launcher::run)
    return Host.events.drop(start)
  }

  /**
   * The input command supplies the popup's choice before the switcher action opens it.
   */
  private fun selectContext(name: String) = run("input $name", "action Kubernetes.ContextSwitcherAction")

  private val cluster get() = KubernetesCluster.forContext(dev)
  /**
   * single() fails if the editor has no toolbar or more than one.
   */
  private val toolbar get() = launcher.editor!!.toolbars.single()
  private val document get() = launcher.editor!!.editor.document

  @Test
  fun `the toolbar shows over a manifest as the visibility says and re-checks on rename and edit`() {
    setVisibility(ALWAYS)
    run("open deploy.yaml")
    // Showing the toolbar is asynchronous, hence the wait.
    eventually { toolbar.isShown }
    setVisibility(NEVER)
    eventually { !toolbar.isShown }
    setVisibility(ON_MOUSE_MOVEMENT)
    // Under ON_MOUSE_MOVEMENT, one mouse move makes the toolbar show at once.
    run("mouse-move")
    assertTrue(toolbar.isShown)
    setVisibility(ALWAYS)
    // The toolbar only goes over manifests: renaming to .txt hides it, renaming back shows it, and
    // replacing the text with plain YAML hides it again.
    run("rename deploy.txt")
    eventually { !toolbar.isShown }
    run("rename deploy.yaml")
    eventually { toolbar.isShown }
    document.setText("name: plain\n")
    eventually { !toolbar.isShown }
  }

  @Test
  fun `no toolbar over plain YAML or text`() {
    setVisibility(ALWAYS)
    write("plain.yaml", "name: plain\n")
    write("notes.txt", "apiVersion: v1\nkind: Service\n")
    for (file in listOf("plain.yaml", "notes.txt")) {
      // "wait 0.3" gives the toolbar time to appear before asserting that it didn't.
      run("open $file", "mouse-move", "wait 0.3")
      assertFalse(toolbar.isShown, file)
    }
  }

  @Test
  fun `apply and delete reach the selected context's cluster in the model's namespace`() {
    selectContext(dev)
    run("open deploy.yaml", "action Kubernetes.Floating.Toolbar.Apply")
    // Apply is asynchronous, so the test waits for the Service (the second document) and then
    // checks the Deployment. Both land in team-a, the dev context's namespace.
    eventually { cluster.get("team-a", "Service", "web") != null }
    assertEquals("web", (cluster.get("team-a", "Deployment", "web")!!["metadata"] as Map<*, *>)["name"])
    run("action Kubernetes.Floating.Toolbar.Delete")
    eventually { cluster.get("team-a", "Service", "web") == null && cluster.get("team-a", "Deployment", "web") == null }
  }

  @Test
  fun `a resource's own namespace wins, all namespaces apply to the default one`() {
    write("cm.yaml", "apiVersion: v1\nkind: ConfigMap\nmetadata: {name: cfg, namespace: ops}\n")
    selectContext(dev)
    // Sets the model's namespace to all namespaces through its label key.
    FrontendKubernetesApiProvider.getInstance(launcher.project).findModel(FrontendKubernetesApiProvider.getInstance(launcher.project).selectedContext)!!
      .scheduleSetNamespace("Kubernetes.All.Namespaces.Label")
    run("open cm.yaml", "action Kubernetes.Floating.Toolbar.Apply", "open deploy.yaml", "action Kubernetes.Floating.Toolbar.Apply")
    // cfg goes into its own namespace ops; web names none, so with all namespaces it goes to
    // default.
    eventually { cluster.get("ops", "ConfigMap", "cfg") != null && cluster.get("default", "Service", "web") != null }
  }

  @Test
  fun `reload puts the cluster's version into the editor, compare shows both sides`() {
    selectContext(dev)
    run("open deploy.yaml", "action Kubernetes.Floating.Toolbar.Apply")
    eventually { cluster.get("team-a", "Service", "web") != null }
    document.setText(document.text.replace("name: web\n---", "name: web\nspec: {replicas: 3}\n---"))
    // Waits for a Diff event and takes the last one. The local side (before "+++") has the
    // replicas edit, and the cluster side has the resourceVersion the cluster added.
    val diff = run("action Kubernetes.Floating.Toolbar.CompareWithCluster").let { eventually { Host.events.any { it.startsWith("Diff") } }; Host.events.last { it.startsWith("Diff") } }
    assertTrue("replicas: 3" in diff.substringBefore("+++") && "resourceVersion" in diff.substringAfter("+++ Cluster ($dev, namespace team-a)"), diff)
    run("action Kubernetes.Floating.Toolbar.ReloadContent")
    eventually { "resourceVersion" in document.text }
    // Reload drops the local edit and keeps both documents, Deployment then Service.
    assertFalse("replicas" in document.text)
    assertEquals(listOf("Deployment", "Service"), Regex("kind: (\\w+)").findAll(document.text).map { it.groupValues[1] }.toList())
  }

  @Test
  fun `the context combo lists the kubeconfig's contexts and choosing one selects it`() {
    run("open deploy.yaml")
    // No context has been selected yet.
    assertEquals("Select Context", presentation("Kubernetes.ContextSwitcherAction").text)
    val popup = selectContext(prod)
    // Popup items are indented two spaces; the last one reports the pick.
    assertEquals(listOf("  $dev", "  $prod", "  picked: $prod"), popup.filter { it.startsWith("  ") })
    assertEquals(prod, FrontendKubernetesApiProvider.getInstance(launcher.project).selectedContext!!.name)
    val shown = presentation("Kubernetes.ContextSwitcherAction")
    // The combo shows the first 10 and last 10 characters around an ellipsis, e.g.
    // "production…urope-west", while the description keeps the full name.
    assertEquals(prod.take(10) + "…" + prod.takeLast(10), shown.text)
    assertEquals(prod, shown.description)
  }

  @Test
  fun `the namespace combo lists all namespaces, then favourites first, and sets the model's namespace`() {
    selectContext(dev)
    // Applying a Service in each creates the namespaces zeta and beta on the cluster.
    cluster.apply("zeta", mapOf("kind" to "Service", "metadata" to mapOf("name" to "a")))
    cluster.apply("beta", mapOf("kind" to "Service", "metadata" to mapOf("name" to "a")))
    KubernetesApiGlobalPersistence.getInstance().favoriteNamespaces += "zeta"
    run("open deploy.yaml")
    assertEquals("team-a", presentation("Kubernetes.NamespaceSwitcherAction").text)
    val popup = run("input beta", "action Kubernetes.NamespaceSwitcherAction").filter { it.startsWith("  ") }
    // All Namespaces and a separator come first, then the favourite zeta ahead of the other
    // namespaces; picking beta sets the model's namespace.
    assertEquals(listOf("All Namespaces", "----", "zeta", "beta", "default", "picked: beta"), popup.map { it.trim() })
    assertEquals("beta", presentation("Kubernetes.NamespaceSwitcherAction").text)
  }

  @Test
  fun `add first context shows only without contexts and opens the add-contexts group`() {
    run("open deploy.yaml")
    assertFalse(presentation("Kubernetes.Floating.Toolbar.AddContexts").isVisible)
    // An empty kubeconfig shows the add-contexts action and hides the context switcher.
    kubeconfig()
    assertTrue(presentation("Kubernetes.Floating.Toolbar.AddContexts").isEnabledAndVisible)
    assertFalse(presentation("Kubernetes.ContextSwitcherAction").isVisible)
    val events = run("action Kubernetes.Floating.Toolbar.AddContexts")
    // With no contexts, the opened group's popup has 0 items.
    assertTrue(events.any { it.startsWith("Popup (0 items") }, events.toString())
  }

  @Test
  fun `the always-show action and the context menu's radio items change the setting and log it`() {
    run("open deploy.yaml")
    run("action Kubernetes.Floating.Toolbar.AlwaysShow")
    eventually { KubernetesFloatingToolbarSettingsBackend.getInstance().visibility.value == ALWAYS }
    // Once the setting is ALWAYS, the always-show action hides itself.
    assertFalse(presentation("Kubernetes.Floating.Toolbar.AlwaysShow").isVisible)
    for ((item, visibility, id) in listOf(Triple("Never Show", NEVER, "never"), Triple("Show on Mouse Movement", ON_MOUSE_MOVEMENT, "on-mouse-move"))) {
      // The input names the radio item to choose in the toolbar's context menu; each change logs a
      // usage event with source via-context-menu.
      val events = run("input $item", "toolbar-menu")
      assertTrue("Usage event kubernetes.usage.trigger.floating.toolbar.visibility.changed visibility=$id source=via-context-menu" in events, events.toString())
      eventually { KubernetesFloatingToolbarSettingsBackend.getInstance().visibility.value == visibility }
      assertEquals(visibility, KubernetesFloatingToolbarSettingsFrontend.getInstance().visibilityFlow.value)
    }
    // Without an input the menu is cancelled, which logs a cancel event.
    assertTrue("Usage event kubernetes.usage.trigger.floating.toolbar.action.triggered action=floating-toolbar.context-menu.cancel" in run("toolbar-menu"))
  }

  @Test
  fun `without a selected context the cluster actions are shown disabled, asking for a cluster`() {
    run("open deploy.yaml")
    // Pairs each action id with the name used in its disabled text.
    for ((id, name) in listOf("Apply" to "Apply", "Delete" to "Delete", "ReloadContent" to "Reload from Cluster", "CompareWithCluster" to "Compare with Cluster")) {
      val presentation = presentation("Kubernetes.Floating.Toolbar.$id")
      assertTrue(presentation.isVisible && !presentation.isEnabled)
      assertEquals("Set a current cluster to $name", presentation.text)
    }
    // This test never chose a context, so none is selected.
    assertNull(FrontendKubernetesApiProvider.getInstance(launcher.project).selectedContext)
  }
}
