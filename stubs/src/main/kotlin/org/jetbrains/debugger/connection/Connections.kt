// Stand-in for the script-debugger library: a connection to a debugged VM (its state, its listeners, and for a remote
// VM the connect-with-retries over netty that the subclass's bootstrap finishes).
package org.jetbrains.debugger.connection

import com.intellij.openapi.Disposable
import com.intellij.util.io.socketConnection.ConnectionState
import com.intellij.util.io.socketConnection.ConnectionStatus
import io.netty.bootstrap.Bootstrap
import java.lang.reflect.Proxy
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.resolvedPromise
import org.jetbrains.debugger.DebugEventListener
import org.jetbrains.debugger.Vm
import org.jetbrains.debugger.VmBase

abstract class VmConnection<T : Vm> : Disposable {
  @Volatile
  var state: ConnectionState = ConnectionState(ConnectionStatus.NOT_CONNECTED)
    private set
  private val stateListeners = CopyOnWriteArrayList<(ConnectionState) -> Unit>()
  private val debugListeners = CopyOnWriteArrayList<DebugEventListener>()
  private val startListeners = CopyOnWriteArrayList<(T) -> Unit>()

  @Volatile
  open var vm: T? = null

  /** The browser the VM runs in (none for Node.js). */
  open val browser: com.intellij.ide.browsers.WebBrowser? get() = null

  /** All the debug listeners as one. */
  val debugEventListener: DebugEventListener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(DebugEventListener::class.java)) { _, method, args ->
    if (method.declaringClass == Any::class.java) return@newProxyInstance if (method.name == "hashCode") System.identityHashCode(this) else method.name == "equals" && args[0] === this
    try {
      debugListeners.forEach { method.invoke(it, *(args ?: emptyArray())) }
    }
    catch (e: java.lang.reflect.InvocationTargetException) {
      throw e.targetException
    }
    null
  } as DebugEventListener

  fun addDebugListener(listener: DebugEventListener) {
    debugListeners += listener
  }

  fun stateChanged(listener: (ConnectionState) -> Unit) {
    stateListeners += listener
  }

  fun executeOnStart(listener: (T) -> Unit) {
    startListeners += listener
    vm?.takeIf { state.status == ConnectionStatus.CONNECTED }?.let(listener)
  }

  /** The new state; a [linkListener] would follow the links of the message where the host shows it. */
  fun setState(status: ConnectionStatus, message: String? = null, @Suppress("UNUSED_PARAMETER") linkListener: javax.swing.event.HyperlinkListener? = null) {
    state = ConnectionState(status, message)
    stateListeners.forEach { it(state) }
  }

  protected fun started(vm: T) = startListeners.forEach { it(vm) }

  /** The VM is set up: the listeners waiting for the start get it. */
  protected fun startProcessing() = vm?.let(::started)

  /** Detaches from the VM; with no VM yet, gives up connecting. */
  open fun detachAndClose(): Promise<*> {
    val vm = vm as? VmBase
    if (vm == null) {
      close(null, ConnectionStatus.DETACHED)
      return resolvedPromise<Any?>()
    }
    return vm.disconnect().onProcessed { close(null, ConnectionStatus.DETACHED) }
  }

  fun close(message: String?, status: ConnectionStatus) {
    if (state.status == status) return
    setState(status, message)
  }

  override fun dispose() {}
}

abstract class RemoteVmConnection<VmT : Vm> : VmConnection<VmT>() {
  @Volatile
  override var vm: VmT? = null

  @Volatile
  var address: InetSocketAddress? = null

  abstract fun createBootstrap(address: InetSocketAddress, vmResult: AsyncPromise<VmT>): Bootstrap

  /** Connects (retrying for 15 s while nothing listens there yet); the bootstrap's handler gives the VM. */
  open fun open(address: InetSocketAddress): Promise<VmT> {
    this.address = address
    setState(ConnectionStatus.WAITING_FOR_CONNECTION, "Connecting to ${address.hostString}:${address.port}")
    val result = AsyncPromise<VmT>()
    result.onSuccess { connectionSucceeded(it, address) }
      .onError { if (state.status != ConnectionStatus.DETACHED) setState(ConnectionStatus.CONNECTION_FAILED, it.message) }
    Thread({
      val bootstrap = createBootstrap(address, result)
      val deadline = System.currentTimeMillis() + 15_000
      while (!result.isDone && state.status != ConnectionStatus.DETACHED) {
        val future = bootstrap.connect(address).awaitUninterruptibly()
        if (future.isSuccess) break
        if (System.currentTimeMillis() > deadline) {
          result.setError("Cannot connect to ${address.hostString}:${address.port}: ${future.cause()?.message}")
          break
        }
        Thread.sleep(100)
      }
    }, "connect $address").apply { isDaemon = true }.start()
    return result
  }

  /** Connects (see open); a stop condition is not checked here. */
  fun open(address: InetSocketAddress, stopCondition: com.intellij.openapi.util.Condition<Void>?): Promise<VmT> = open(address)

  protected open fun connectionSucceeded(vm: VmT, address: InetSocketAddress) {
    this.vm = vm
    (vm as? VmBase)?.onDisconnected = { close("Disconnected from ${address.hostString}:${address.port}", ConnectionStatus.DISCONNECTED) }
    setState(ConnectionStatus.CONNECTED, "Connected to ${address.hostString}:${address.port}")
    started(vm)
  }
}
