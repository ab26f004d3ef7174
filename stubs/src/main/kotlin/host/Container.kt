// Stand-in for the host platform: the service container of the application or of a project.
package host

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

class Container @JvmOverloads constructor(private val project: Project?, private val session: Any? = null) {
  private val services = LinkedHashMap<Class<*>, Any>()
  private var scope = CoroutineScope(SupervisorJob() + Background.pool)

  @Synchronized
  fun <T> getService(serviceClass: Class<T>): T {
    services[serviceClass]?.let { @Suppress("UNCHECKED_CAST") return it as T }
    val implementation = (if (session != null) PluginXml.sessionServiceImplementation(serviceClass.name)
                          else PluginXml.serviceImplementation(serviceClass.name, project != null))?.let { Class.forName(it) }
                         ?: serviceClass.takeIf { it.isAnnotationPresent(Service::class.java) }
                         ?: error("no service ${serviceClass.name} is registered")
    val instance = create(implementation)
    services[serviceClass] = instance
    @Suppress("UNCHECKED_CAST") return instance as T
  }

  /** Services take the project and a coroutine scope in their constructors, as the host hands them in. */
  private fun create(implementation: Class<*>): Any {
    for (constructor in implementation.declaredConstructors.sortedByDescending { it.parameterCount }) {
      val args = constructor.parameterTypes.map {
        when (it) {
          Project::class.java -> project
          CoroutineScope::class.java -> scope
          session?.javaClass -> session
          else -> null
        }
      }
      if (args.any { it == null }) continue
      constructor.isAccessible = true
      return constructor.newInstance(*args.toTypedArray())
    }
    error("no constructor of ${implementation.name} can be served")
  }

  @Synchronized
  fun dispose() {
    scope.cancel()
    scope = CoroutineScope(SupervisorJob() + Background.pool)
    services.values.filterIsInstance<Disposable>().forEach { it.dispose() }
    services.clear()
  }
}
