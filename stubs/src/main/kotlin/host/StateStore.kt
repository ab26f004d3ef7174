// Stand-in for the host platform: stores the state of persistent services (PersistentStateComponent with @State) in
// an XML file a component under the system folder, per project, and reads it back when the service is made. Fields
// are written as <option name value>, through their @OptionTag converter when they have one, maps as <map><entry key>.
package host

import com.intellij.openapi.application.PathManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.JDOMUtil
import com.intellij.util.xmlb.Converter
import com.intellij.util.xmlb.annotations.OptionTag
import org.jdom.Element
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType
import java.nio.file.Files
import java.nio.file.Path

object StateStore {
  /** The file that keeps the state of the component in the project (or the application, when null). */
  fun file(project: Project?, componentClass: Class<*>): Path? {
    val state = componentClass.getAnnotation(State::class.java) ?: return null
    val folder = if (project == null) "app" else "${project.name}.${Integer.toHexString(project.basePath.hashCode())}"
    // The platform keeps a component in the file its @Storage annotation names, in the project's
    // or the application's configuration folder. @Storage is ignored here, and each component gets
    // its own file under the system folder.
    return Path.of(PathManager.getSystemPath(), "projects", folder, "${state.name}.xml")
  }

  fun load(project: Project?, component: PersistentStateComponent<*>) {
    val file = file(project, component.javaClass)?.takeIf { Files.exists(it) } ?: return
    val stateClass = component.javaClass.methods.first { it.name == "getState" && !it.isBridge }.returnType
    @Suppress("UNCHECKED_CAST")
    (component as PersistentStateComponent<Any>).loadState(read(JDOMUtil.load(Files.readString(file)), stateClass))
  }

  fun save(project: Project?, component: PersistentStateComponent<*>) {
    val file = file(project, component.javaClass) ?: return
    val state = component.state ?: return
    Files.createDirectories(file.parent)
    val element = write(state, Element("component").setAttribute("name", file.fileName.toString().removeSuffix(".xml")))
    Files.writeString(file, JDOMUtil.write(element))
  }

  /**
   * Only the class's own declared fields are stored, private ones included and inherited ones not.
   * The platform's serializer takes public fields and getter-setter properties, inherited ones
   * too.
   */
  private fun fields(type: Class<*>): List<Field> =
    type.declaredFields.filter { !Modifier.isStatic(it.modifiers) && !Modifier.isTransient(it.modifiers) && !it.isSynthetic }
      .onEach { it.isAccessible = true }

  @Suppress("UNCHECKED_CAST")
  private fun converter(field: Field): Converter<Any>? =
    field.getAnnotation(OptionTag::class.java)?.converter?.java?.takeIf { it != Converter::class.java }
      ?.getDeclaredConstructor()?.also { it.isAccessible = true }?.newInstance() as Converter<Any>?

  private fun write(bean: Any, element: Element): Element {
    for (field in fields(bean.javaClass)) {
      val value = field.get(bean) ?: continue
      val option = Element("option").setAttribute("name", field.name)
      val converter = converter(field)
      when {
        converter != null -> option.setAttribute("value", converter.toString(value))
        value is Map<*, *> -> option.addContent(Element("map").apply {
          value.forEach { (k, v) -> addContent(Element("entry").setAttribute("key", k.toString()).apply { if (v != null) writeValue(v, this) }) }
        })
        else -> writeValue(value, option)
      }
      element.addContent(option)
    }
    return element
  }

  private fun writeValue(value: Any, element: Element) {
    if (value is String || value is Enum<*> || value is Number || value is Boolean) element.setAttribute("value", value.toString())
    else element.addContent(write(value, Element(value.javaClass.simpleName)))
  }

  private fun <T> read(element: Element, type: Class<T>): T {
    val bean = type.getDeclaredConstructor().also { it.isAccessible = true }.newInstance()
    for (field in fields(type)) {
      val option = element.getChildren("option").firstOrNull { it.getAttributeValue("name") == field.name } ?: continue
      val converter = converter(field)
      val value: Any? = when {
        converter != null -> option.getAttributeValue("value")?.let(converter::fromString)
        Map::class.java.isAssignableFrom(field.type) -> option.getChild("map")?.getChildren("entry").orEmpty().associate {
          it.getAttributeValue("key") to readValue(it, typeArgument(field.genericType, 1))
        }
        else -> readValue(option, field.type)
      }
      if (value != null) field.set(bean, value)
    }
    return bean
  }

  private fun typeArgument(type: Type, index: Int): Class<*> =
    when (val argument = (type as ParameterizedType).actualTypeArguments[index]) {
      is WildcardType -> argument.upperBounds[0] as Class<*>
      else -> argument as Class<*>
    }

  @Suppress("UNCHECKED_CAST")
  private fun readValue(element: Element, type: Class<*>): Any? {
    val text = element.getAttributeValue("value")
    return when {
      type == String::class.java -> text
      type.isEnum -> text?.let { java.lang.Enum.valueOf(type as Class<out Enum<*>>, it) }
      // Long, Double and other numbers are written but never read back, so such fields keep the
      // bean's own value. The platform reads them.
      type == Int::class.java || type == Integer::class.java -> text?.toInt()
      type == Boolean::class.java || type == java.lang.Boolean::class.java -> text?.toBoolean()
      else -> element.getChildren().firstOrNull()?.let { read(it, type) }
    }
  }
}
