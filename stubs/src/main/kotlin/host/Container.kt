// Stand-in for the host platform: the service container of the application or of a project.
package host

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientSessionsUtil
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.runBlocking

class Container @JvmOverloads constructor(private val project: Project?, private val session: Any? = null) {
  private val services = LinkedHashMap<Class<*>, Any>()
  private var scope = CoroutineScope(SupervisorJob() + Background.pool)

  @Synchronized
  fun <T> getService(serviceClass: Class<T>): T {
    services[serviceClass]?.let { @Suppress("UNCHECKED_CAST") return it as T }
    // A class that is neither registered nor annotated with @Service ends in an error here,
    // whereas the platform's getService gives null for a service that is not registered.
    val implementation = (if (session != null) PluginXml.sessionServiceImplementation(serviceClass.name)
                          else PluginXml.serviceImplementation(serviceClass.name, project != null))?.let { Class.forName(it) }
                         ?: serviceClass.takeIf { it.isAnnotationPresent(Service::class.java) }
                         ?: error("no service ${serviceClass.name} is registered")
    val instance = create(implementation)
    services[serviceClass] = instance
    if (instance is PersistentStateComponent<*>) {
      StateStore.load(project, instance)
      instance.initializeComponent()
    }
    @Suppress("UNCHECKED_CAST") return instance as T
  }

  /** Services take the project, a coroutine scope and the client session in their constructors, as the host hands them in. */
  private fun create(implementation: Class<*>): Any {
    for (constructor in implementation.declaredConstructors.sortedByDescending { it.parameterCount }) {
      val args = constructor.parameterTypes.map {
        when (it) {
          Project::class.java -> project
          ClientAppSession::class.java -> ClientSessionsUtil.getCurrentSession(ApplicationManager.getApplication())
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

  /** Forgets the service (disposing it), so that the next request makes it anew. */
  @Synchronized
  fun drop(serviceClass: Class<*>) {
    (services.remove(serviceClass) as? Disposable)?.dispose()
  }

  /** Waits until the coroutines the services started have ended. */
  fun awaitCoroutines() = runBlocking {
    while (true) scope.coroutineContext.job.children.filter { it.isActive }.toList().ifEmpty { return@runBlocking }.joinAll()
  }

  @Synchronized
  fun dispose() {
    scope.cancel()
    services.values.filterIsInstance<PersistentStateComponent<*>>().forEach { StateStore.save(project, it) }
    scope = CoroutineScope(SupervisorJob() + Background.pool)
    services.values.filterIsInstance<Disposable>().forEach { it.dispose() }
    services.clear()
  }
}
