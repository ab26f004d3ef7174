// Stand-in for the host platform: reads META-INF/plugin.xml and serves its actions, extensions and services.
package host

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import org.w3c.dom.Element
import javax.xml.parsers.DocumentBuilderFactory

object PluginXml {
  /** One registered extension: its attributes as written, the instance made on first use. */
  class Extension(val attributes: Map<String, String>) {
    val instance: Any by lazy { instantiate(attributes["implementation"] ?: attributes["implementationClass"] ?: attributes.getValue("instance")) }
  }

  private val extensions = LinkedHashMap<String, MutableList<Extension>>()
  private val services = HashMap<String, String>()

  init {
    val root = javaClass.classLoader.getResourceAsStream("META-INF/plugin.xml")!!.use {
      DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it).documentElement
    }
    for (section in root.children("extensions")) {
      val namespace = section.getAttribute("defaultExtensionNs")
      for (element in section.children()) {
        when (element.tagName) {
          "applicationService" -> services["app:" + element.serviceKey()] = element.getAttribute("serviceImplementation")
          "projectService" -> services["project:" + element.serviceKey()] = element.getAttribute("serviceImplementation")
          else -> extensions.getOrPut("$namespace.${element.tagName}") { mutableListOf() } += Extension(element.attributeMap())
        }
      }
    }
    for (section in root.children("actions")) registerActions(section)
  }

  private fun Element.serviceKey() = getAttribute("serviceInterface").ifEmpty { getAttribute("serviceImplementation") }

  private fun registerActions(parent: Element) {
    for (element in parent.children()) {
      when (element.tagName) {
        "action" -> ActionManager.getInstance().registerAction(element.getAttribute("id"), action(element))
        "group" -> registerActions(element)
      }
    }
  }

  private fun action(element: Element): AnAction {
    val action = instantiate(element.getAttribute("class")) as AnAction
    element.getAttribute("text").takeIf { it.isNotEmpty() }?.let { action.templatePresentation.setText(it) }
    return action
  }

  fun extensionPoint(name: String): List<Extension> = extensions[name].orEmpty()

  @Suppress("UNCHECKED_CAST")
  fun <T> extensions(name: String): List<T> = extensionPoint(name).map { it.instance as T }

  fun serviceImplementation(serviceInterface: String, projectLevel: Boolean): String? =
    services[(if (projectLevel) "project:" else "app:") + serviceInterface]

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
