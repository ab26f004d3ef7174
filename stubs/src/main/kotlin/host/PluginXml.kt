// Stand-in for the host platform: reads META-INF/plugin.xml and serves its actions, extensions and services.
package host

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Separator
import org.w3c.dom.Element
import java.util.Locale
import java.util.ResourceBundle
import javax.xml.parsers.DocumentBuilderFactory

object PluginXml {
  /** One registered extension: its attributes as written, the instance made on first use. */
  class Extension(val attributes: Map<String, String>) {
    val instance: Any by lazy { instantiate(attributes["implementation"] ?: attributes["implementationClass"] ?: attributes.getValue("instance")) }
  }

  private val extensions = LinkedHashMap<String, MutableList<Extension>>()
  private val services = HashMap<String, String>()
  private val listeners = ArrayList<Triple<Boolean, String, String>>()

  /** The project services made when a project opens (preload="true"). */
  val preloadedProjectServices = mutableListOf<String>()

  init {
    val root = javaClass.classLoader.getResourceAsStream("META-INF/plugin.xml")!!.use {
      DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it).documentElement
    }
    // The host's other plug-ins register theirs in host-plugins.xml.
    val hostPlugins = javaClass.classLoader.getResourceAsStream("META-INF/host-plugins.xml")?.use {
      DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it).documentElement
    }
    // Extensions are kept in the order the two files list them. The order attribute (first, last,
    // before or after an id), which the platform sorts extensions by, is never read here.
    for (section in listOfNotNull(root, hostPlugins).flatMap { it.children("extensions") }) {
      val namespace = section.getAttribute("defaultExtensionNs")
      for (element in section.children()) {
        when (element.tagName) {
          "applicationService" -> services["app:" + element.serviceKey()] = element.getAttribute("serviceImplementation")
          "projectService" -> {
            services[(if (element.hasAttribute("client")) "session:" else "project:") + element.serviceKey()] = element.getAttribute("serviceImplementation")
            if (element.getAttribute("preload") == "true") preloadedProjectServices += element.serviceKey()
          }
          else -> extensions.getOrPut("$namespace.${element.tagName}") { mutableListOf() } += Extension(element.attributeMap())
        }
      }
    }
    // Listeners and actions are read from plugin.xml only, so any that host-plugins.xml declares
    // are not registered. The platform registers those of every loaded plug-in.
    for ((tag, projectLevel) in listOf("applicationListeners" to false, "projectListeners" to true)) {
      for (section in root.children(tag)) {
        section.children("listener").forEach { listeners += Triple(projectLevel, it.getAttribute("topic"), it.getAttribute("class")) }
      }
    }
    for (section in root.children("actions")) registerActions(section, section.getAttribute("resource-bundle").ifEmpty { null })
  }

  /** Reading plugin.xml registers its actions; the first use of this object does it. */
  fun load() = Unit

  private fun Element.serviceKey() = getAttribute("serviceInterface").ifEmpty { getAttribute("serviceImplementation") }

  /** Registers the actions and groups under [parent] and returns them in order, for the group that holds them. */
  private fun registerActions(parent: Element, bundle: String?): List<AnAction> = parent.children().mapNotNull { element ->
    val action = when (element.tagName) {
      "action" -> instantiate(element.getAttribute("class")) as AnAction
      "group" -> (element.getAttribute("class").ifEmpty { DefaultActionGroup::class.java.name }.let(::instantiate) as DefaultActionGroup)
        .also { group -> registerActions(element, bundle).forEach(group::add) }
      "separator" -> return@mapNotNull Separator.getInstance()
      "reference" -> return@mapNotNull ActionManager.getInstance().getAction(element.getAttribute("ref"))
      else -> return@mapNotNull null
    }
    // Neither add-to-group and keyboard-shortcut elements nor icon and description attributes are
    // read. An action therefore joins no group it names that way, unlike in the platform.
    val id = element.getAttribute("id")
    val text = element.getAttribute("text").ifEmpty {
      bundle?.let { ResourceBundle.getBundle(it, Locale.ROOT, javaClass.classLoader) }
        ?.takeIf { it.containsKey("action.$id.text") }?.getString("action.$id.text").orEmpty()
    }
    if (text.isNotEmpty()) action.templatePresentation.setText(text)
    if (id.isNotEmpty()) ActionManager.getInstance().registerAction(id, action)
    action
  }

  fun extensionPoint(name: String): List<Extension> = extensions[name].orEmpty()

  @Suppress("UNCHECKED_CAST")
  fun <T> extensions(name: String): List<T> = extensionPoint(name).map { it.instance as T }

  fun serviceImplementation(serviceInterface: String, projectLevel: Boolean): String? =
    services[(if (projectLevel) "project:" else "app:") + serviceInterface]

  fun sessionServiceImplementation(serviceInterface: String): String? = services["session:$serviceInterface"]

  /** The listeners of the application's (or a project's) message bus: topic and listener class. */
  fun listeners(projectLevel: Boolean): List<Pair<String, String>> = listeners.filter { it.first == projectLevel }.map { it.second to it.third }

  private fun instantiate(className: String): Any {
    val type = Class.forName(className)
    type.declaredFields.firstOrNull { it.name == "INSTANCE" }?.let { return it.get(null) }
    return type.getDeclaredConstructor().also { it.isAccessible = true }.newInstance()
  }

  private fun Element.children(tag: String? = null): List<Element> =
    (0 until childNodes.length).map { childNodes.item(it) }.filterIsInstance<Element>().filter { tag == null || it.tagName == tag }

  private fun Element.attributeMap(): Map<String, String> =
    (0 until attributes.length).associate { attributes.item(it).nodeName to attributes.item(it).nodeValue }
}
