// Stand-in for the WIP (DevTools protocol) library: a VM over a DevTools WebSocket (commands with ids and their
// replies, events), its scripts, breakpoints, pauses, frames, scopes, values and evaluation, spoken for real.
package org.jetbrains.wip

import com.intellij.openapi.util.Key
import com.intellij.util.Url
import com.intellij.util.Urls
import io.netty.channel.Channel
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.SimpleChannelInboundHandler
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import org.jetbrains.concurrency.resolvedPromise
import org.jetbrains.debugger.Breakpoint
import org.jetbrains.debugger.BreakpointListener
import org.jetbrains.debugger.BreakpointManager
import org.jetbrains.debugger.BreakpointTarget
import org.jetbrains.debugger.CallFrame
import org.jetbrains.debugger.DebugEventListener
import org.jetbrains.debugger.EvaluateContext
import org.jetbrains.debugger.EvaluateResult
import org.jetbrains.debugger.Location
import org.jetbrains.debugger.Scope
import org.jetbrains.debugger.ScopeType
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.ScriptManager
import org.jetbrains.debugger.StepAction
import org.jetbrains.debugger.SuspendContext
import org.jetbrains.debugger.SuspendContextManager
import org.jetbrains.debugger.Variable
import org.jetbrains.debugger.VariableImpl
import org.jetbrains.debugger.VmBase
import org.jetbrains.debugger.sourcemap.SourceMap
import org.jetbrains.debugger.values.ObjectValue
import org.jetbrains.debugger.values.Value
import org.jetbrains.debugger.values.ValueType

/** Set on a VM: its first pause is not shown but resumed. */
@JvmField
val SKIP_FIRST_PAUSE: Key<Boolean> = Key.create("skipFirstPause")

internal fun JsonObject.string(name: String): String? = (this[name] as? JsonPrimitive)?.contentOrNull
internal fun JsonObject.int(name: String): Int? = (this[name] as? JsonPrimitive)?.intOrNull
internal fun JsonObject.obj(name: String): JsonObject? = this[name] as? JsonObject
internal fun JsonObject.array(name: String): List<JsonElement> = (this[name] as? JsonArray) ?: emptyList()

/** Sends commands over the WebSocket channel and hands their replies and the events to their listeners. */
open class WipCommandProcessor(private val channel: Channel?) : SimpleChannelInboundHandler<TextWebSocketFrame>() {
  /** For a processor whose messages go another way than a WebSocket channel (it overrides [write]). */
  protected constructor() : this(null)

  private val ids = AtomicInteger()
  private val replies = ConcurrentHashMap<Int, AsyncPromise<JsonObject>>()
  private val eventListeners = ConcurrentHashMap<String, CopyOnWriteArrayList<(JsonObject) -> Unit>>()
  private val closeListeners = CopyOnWriteArrayList<() -> Unit>()

  fun send(method: String, params: JsonObject = JsonObject(emptyMap())): Promise<JsonObject> {
    val id = ids.incrementAndGet()
    val reply = AsyncPromise<JsonObject>()
    // The browser navigates at once and may move the page to another process, while the page answers its commands in
    // order: a navigation goes once the commands sent before it (such as breakpoints) are answered, or they are set twice.
    val before = if (method == "Page.navigate") replies.values.toList() else emptyList()
    replies[id] = reply
    val message = buildJsonObject {
      put("id", id)
      put("method", method)
      put("params", params)
    }
    if (before.isEmpty()) write(message, reply) else Promises.all(before).onProcessed { write(message, reply) }
    return reply
  }

  /** Writes a command to the VM; a failed write fails its [reply]. */
  protected open fun write(message: JsonObject, reply: AsyncPromise<JsonObject>) {
    channel!!.writeAndFlush(TextWebSocketFrame(message.toString())).addListener { if (!it.isSuccess) reply.setError(it.cause()) }
  }

  /** Sends a typed request; its reply is read into the request's result type. */
  fun <T> send(request: org.jetbrains.wip.protocol.WipRequest<T>): Promise<T> = send(request.methodName, request.params).then(request::readResult)

  fun addEventListener(method: String, listener: (JsonObject) -> Unit) {
    eventListeners.getOrPut(method) { CopyOnWriteArrayList() } += listener
  }

  fun addCloseListener(listener: () -> Unit) {
    closeListeners += listener
  }

  /** The listeners of the protocol's typed events. */
  val eventMap = EventMap(this)

  open val isOpen: Boolean get() = channel!!.isActive

  open fun close(): Promise<*> {
    val result = AsyncPromise<Any?>()
    channel!!.close().addListener { result.setResult(null) }
    return result
  }

  override fun channelRead0(ctx: ChannelHandlerContext, frame: TextWebSocketFrame) = messageReceived(Json.parseToJsonElement(frame.text()).jsonObject)

  /** A message from the VM: a reply goes to its command, an event to its listeners. */
  fun messageReceived(message: JsonObject) {
    val id = message.int("id")
    if (id != null) {
      val reply = replies.remove(id) ?: return
      val error = message.obj("error")
      if (error != null) reply.setError(error.string("message") ?: error.toString()) else reply.setResult(message.obj("result") ?: JsonObject(emptyMap()))
      return
    }
    val method = message.string("method") ?: return
    val params = message.obj("params") ?: JsonObject(emptyMap())
    eventListeners[method]?.forEach {
      try {
        it(params)
      }
      catch (e: Exception) {
        System.err.println("WIP event $method failed: $e")
        e.printStackTrace()
      }
    }
  }

  override fun channelInactive(ctx: ChannelHandlerContext) = closed()

  /** The VM is gone: pending commands fail and the close listeners run. */
  fun closed() {
    replies.values.forEach { it.setError("Connection closed") }
    closeListeners.forEach { it() }
  }
}

/** The listeners of typed events: each event's parameters are read into its data type. */
class EventMap(private val processor: WipCommandProcessor) {
  fun <T> add(type: org.jetbrains.wip.protocol.WipEventType<T>, handler: (T) -> Unit) = processor.addEventListener(type.method) { handler(type.read(it)) }
}

/** A debugged VM (a Node.js process or a page) on a DevTools protocol WebSocket. */
open class WipVm(debugListener: DebugEventListener, val commandProcessor: WipCommandProcessor) : VmBase(debugListener) {
  constructor(debugListener: DebugEventListener, channel: Channel) :
    this(debugListener, WipCommandProcessor(channel).also { channel.pipeline().addLast(it) })

  @Volatile
  var title: String? = null
  @Volatile
  var currentUrl: Url? = null
  private val contexts = ConcurrentHashMap.newKeySet<Int>()
  private val scriptManager = WipScriptManager(this)
  private val breakpointManager = WipBreakpointManager(this)
  private val suspendContextManager = WipSuspendContextManager(this)
  private val evaluateContext = WipEvaluateContext(this, null)

  init {
    commandProcessor.addCloseListener { onDisconnected?.invoke() }
    commandProcessor.addEventListener("Runtime.executionContextCreated") { contexts += it.obj("context")?.int("id") ?: 0 }
    // A Node.js process whose script has finished waits for the debugger to go: when its last context is gone, the VM is.
    commandProcessor.addEventListener("Runtime.executionContextDestroyed") {
      contexts -= it.int("executionContextId") ?: 0
      if (contexts.isEmpty()) commandProcessor.close()
    }
    commandProcessor.addEventListener("Debugger.scriptParsed") { scriptManager.scriptParsed(it) }
    // a page navigated away: its scripts are gone
    commandProcessor.addEventListener("Runtime.executionContextsCleared") { scriptManager.scriptsCleared() }
    commandProcessor.addEventListener("Debugger.breakpointResolved") { breakpointManager.breakpointResolved(it) }
    commandProcessor.addEventListener("Debugger.paused") { suspendContextManager.paused(it) }
    commandProcessor.addEventListener("Debugger.resumed") { suspendContextManager.resumed() }
  }

  override fun getScriptManager() = scriptManager
  override fun getBreakpointManager() = breakpointManager
  override fun getSuspendContextManager() = suspendContextManager
  override fun getEvaluateContext() = evaluateContext

  fun hasWorker(workerId: String?): Boolean = false

  /** Enables the domains the debugger works with. */
  open fun initDomains(): Promise<*> {
    commandProcessor.send("Runtime.enable")
    return commandProcessor.send("Debugger.enable")
  }

  fun enablePage(): Promise<*> = commandProcessor.send("Page.enable")

  fun enableNetwork(): Promise<*> = commandProcessor.send("Network.enable")

  /** Workers are not debugged by this stand-in. */
  fun enableWorkers(): Promise<*> = resolvedPromise<Any?>()

  /** Writes a raw protocol message; this stand-in's commands go through [commandProcessor] instead. */
  open fun write(message: org.jetbrains.jsonProtocol.Request<*>): Boolean = false

  override fun setBreakOnException(catchMode: org.jetbrains.debugger.ExceptionCatchMode): Promise<*> =
    commandProcessor.send("Debugger.setPauseOnExceptions", buildJsonObject { put("state", catchMode.name.lowercase()) })

  /** Lets a VM that waits for the debugger (node --inspect-brk) run. */
  fun ready(): Promise<*> {
    val result = commandProcessor.send("Runtime.runIfWaitingForDebugger")
    synchronized(readyListeners) { isReady = true }
    readyListeners.forEach { it() }
    return result
  }

  private val readyListeners = CopyOnWriteArrayList<() -> Unit>()
  private var isReady = false

  /** Runs [listener] once the debugger has set the VM up and let it run (at once when it has). */
  fun addReadyListener(listener: () -> Unit) {
    val now = synchronized(readyListeners) { isReady.also { if (!it) readyListeners += listener } }
    if (now) listener()
  }

  override fun disconnect(): Promise<*> = if (commandProcessor.isOpen) commandProcessor.close() else resolvedPromise<Any?>()
}

class WipScript(private val vm: WipVm, val scriptId: String, private val url: Url, private val line: Int, private val column: Int,
                private val endLine: Int) : com.intellij.openapi.util.UserDataHolderBase(), Script {
  @Volatile
  private var sourceMap: SourceMap? = null
  override fun getUrl() = url
  override fun getSourceMap() = sourceMap
  override fun setSourceMap(sourceMap: SourceMap?) {
    this.sourceMap = sourceMap
  }
  override fun getLine() = line
  override fun getColumn() = column
  override fun getEndLine() = endLine
  override fun getVm() = vm
}

/** A Node.js VM. */
open class NodeWipVm(debugListener: DebugEventListener, channel: Channel) : WipVm(debugListener, channel)

/** A browser page's VM. */
open class BrowserWipVm(debugListener: DebugEventListener, channel: Channel) : WipVm(debugListener, channel)

/** How many scripts a VM loaded, and how many of them have a source map. */
class ScriptsStats(val totalScriptsCount: Int, val scriptsWithSourceMapCount: Int)

class WipScriptManager(private val vm: WipVm) : ScriptManager {
  fun reportScriptStats(): ScriptsStats = ScriptsStats(scripts.size, scripts.values.count { it.sourceMap != null })

  private val scripts = ConcurrentHashMap<String, WipScript>()

  internal fun scriptParsed(data: JsonObject) {
    val url = data.string("url")?.ifEmpty { null } ?: return
    val script = WipScript(vm, data.string("scriptId")!!, Urls.parseEncoded(url), data.int("startLine") ?: 0, data.int("startColumn") ?: 0,
                           data.int("endLine") ?: 0)
    scripts[script.scriptId] = script
    vm.debugListener.scriptAdded(vm, script, data.string("sourceMapURL")?.ifEmpty { null })
  }

  internal fun scriptsCleared() {
    scripts.clear()
    vm.debugListener.scriptsCleared()
  }

  fun findById(id: String?): WipScript? = id?.let { scripts[it] }

  override fun findScriptById(id: String?): Script? = findById(id)

  override fun getScript(frame: CallFrame): Script? = findById((frame as? WipCallFrame)?.scriptId)

  override fun findScriptByUrl(url: Url): Script? = scripts.values.firstOrNull { it.url.toExternalForm() == url.toExternalForm() }

  override fun forEachScript(filter: (Script) -> Boolean) {
    for (script in scripts.values) if (!filter(script)) return
  }

  override fun getSource(script: Script): Promise<String> =
    vm.commandProcessor.send("Debugger.getScriptSource", buildJsonObject { put("scriptId", (script as WipScript).scriptId) }).then { it.string("scriptSource") ?: "" }
}

class WipBreakpoint(override val target: BreakpointTarget, override val line: Int, override val column: Int, override val condition: String?) : Breakpoint {
  @Volatile
  var id: String? = null
  override val resolvedLocations = CopyOnWriteArrayList<Location>()
}

class WipBreakpointManager(private val vm: WipVm) : BreakpointManager {
  private val breakpoints = CopyOnWriteArrayList<WipBreakpoint>()
  private val listeners = CopyOnWriteArrayList<BreakpointListener>()

  override fun setBreakpoint(target: BreakpointTarget, line: Int, column: Int, condition: String?): Breakpoint {
    val breakpoint = WipBreakpoint(target, line, column, condition)
    breakpoints += breakpoint
    val params = buildJsonObject {
      put("lineNumber", line)
      if (column >= 0) put("columnNumber", column)
      put("urlRegex", (target as BreakpointTarget.ScriptRegExp).regExp)
      if (!condition.isNullOrEmpty()) put("condition", condition)
    }
    vm.commandProcessor.send("Debugger.setBreakpointByUrl", params).onSuccess { reply ->
      breakpoint.id = reply.string("breakpointId")
      val locations = reply.array("locations")
      locations.forEach { breakpoint.resolvedLocations += location(it.jsonObject) ?: return@forEach }
      if (breakpoint.resolvedLocations.isNotEmpty()) listeners.forEach { it.resolved(breakpoint) }
    }.onError { e -> listeners.forEach { it.errorOccurred(breakpoint, e.message) } }
    return breakpoint
  }

  private fun location(data: JsonObject): Location? {
    val script = vm.scriptManager.findById(data.string("scriptId")) ?: return null
    return Location(script.url, data.int("lineNumber") ?: 0, data.int("columnNumber") ?: -1, script)
  }

  internal fun breakpointResolved(data: JsonObject) {
    val breakpoint = findById(data.string("breakpointId")) ?: return
    breakpoint.resolvedLocations += location(data.obj("location") ?: return) ?: return
    listeners.forEach { it.resolved(breakpoint) }
  }

  fun findById(id: String?): WipBreakpoint? = breakpoints.firstOrNull { it.id != null && it.id == id }

  override fun remove(breakpoint: Breakpoint): Promise<*> {
    breakpoints -= breakpoint as WipBreakpoint
    val id = breakpoint.id ?: return resolvedPromise<Any?>()
    return vm.commandProcessor.send("Debugger.removeBreakpoint", buildJsonObject { put("breakpointId", id) })
  }

  override fun addBreakpointListener(listener: BreakpointListener) {
    listeners += listener
  }
}

/** Makes the values of the protocol's remote objects. */
class WipValueManager(private val vm: WipVm) {
  fun createValue(value: org.jetbrains.wip.protocol.runtime.RemoteObjectValue): Value? = WipValue.create(vm, value.data)
}

class WipEvaluateContext(private val vm: WipVm, private val callFrameId: String?) : org.jetbrains.debugger.EvaluateContextBase<WipValueManager>(WipValueManager(vm)) {
  override fun evaluate(expression: String, project: com.intellij.openapi.project.Project?, enableBreak: Boolean): Promise<EvaluateResult> {
    val params = buildJsonObject {
      if (callFrameId != null) put("callFrameId", callFrameId)
      put("expression", expression)
      put("generatePreview", true)
    }
    return vm.commandProcessor.send(if (callFrameId == null) "Runtime.evaluate" else "Debugger.evaluateOnCallFrame", params).then { reply ->
      EvaluateResult(WipValue.create(vm, reply.obj("result")!!), reply.obj("exceptionDetails") != null)
    }
  }

  /** An object bound to "this" evaluates as a function called on that object. */
  override fun evaluate(expression: String, additionalContext: Map<String, Any?>?, enableBreak: Boolean): Promise<EvaluateResult> {
    val self = additionalContext?.get("this") as? WipObjectValue
    if (self == null || additionalContext.size != 1) return super.evaluate(expression, additionalContext, enableBreak)
    val params = buildJsonObject {
      put("objectId", self.objectId)
      put("functionDeclaration", "function() { return $expression; }")
    }
    return vm.commandProcessor.send("Runtime.callFunctionOn", params).then { reply ->
      EvaluateResult(WipValue.create(vm, reply.obj("result")!!), reply.obj("exceptionDetails") != null)
    }
  }
}

/** A value as a DevTools protocol RemoteObject describes it. */
open class WipValue(private val data: JsonObject) : Value {
  override val type: ValueType = when (data.string("type")) {
    "number" -> ValueType.NUMBER
    "string" -> ValueType.STRING
    "boolean" -> ValueType.BOOLEAN
    "function" -> ValueType.FUNCTION
    "symbol" -> ValueType.SYMBOL
    "bigint" -> ValueType.BIGINT
    "undefined" -> ValueType.UNDEFINED
    else -> when (data.string("subtype")) {
      "null" -> ValueType.NULL
      "array" -> ValueType.ARRAY
      "node" -> ValueType.NODE
      else -> ValueType.OBJECT
    }
  }

  override val valueString: String? = data.string("unserializableValue") ?: (data["value"] as? JsonPrimitive)?.let { primitive ->
    if (primitive.isString) primitive.content else primitive.booleanOrNull?.toString() ?: primitive.doubleOrNull?.let { d ->
      if (d == Math.floor(d) && !d.isInfinite() && Math.abs(d) < 1e15) d.toLong().toString() else d.toString()
    } ?: primitive.contentOrNull
  } ?: data.string("description")

  companion object {
    fun create(vm: WipVm, data: JsonObject): Value =
      if (data.string("objectId") != null && data.string("type") != "function") WipObjectValue(vm, data) else WipValue(data)
  }
}

class WipObjectValue(private val vm: WipVm, data: JsonObject) : WipValue(data), ObjectValue {
  val objectId: String = data.string("objectId")!!
  override val className: String? = data.string("className")
  override val properties: Promise<List<Variable>> by lazy { getProperties(vm, objectId) }
}

internal fun getProperties(vm: WipVm, objectId: String): Promise<List<Variable>> =
  vm.commandProcessor.send("Runtime.getProperties", buildJsonObject {
    put("objectId", objectId)
    put("ownProperties", true)
  }).then { reply ->
    reply.array("result").map { it.jsonObject }.filter { it["value"] != null }.map { VariableImpl(it.string("name")!!, WipValue.create(vm, it.obj("value")!!)) }
  }

class WipScope(private val vm: WipVm, private val data: JsonObject) : Scope {
  override val type: ScopeType = when (data.string("type")) {
    "local" -> ScopeType.LOCAL
    "block" -> ScopeType.BLOCK
    "closure" -> ScopeType.CLOSURE
    "catch" -> ScopeType.CATCH
    "with" -> ScopeType.WITH
    "script" -> ScopeType.SCRIPT
    "global" -> ScopeType.GLOBAL
    else -> ScopeType.UNKNOWN
  }
  override val variables: Promise<List<Variable>> by lazy {
    data.obj("object")?.string("objectId")?.let { getProperties(vm, it) } ?: resolvedPromise(emptyList())
  }
}

class WipCallFrame(private val vm: WipVm, data: JsonObject) : CallFrame {
  val callFrameId: String = data.string("callFrameId")!!
  val canBeRestarted: Boolean = data["canBeRestarted"]?.jsonPrimitive?.booleanOrNull == true
  val scriptId: String? = data.obj("location")?.string("scriptId")
  override val functionName: String? = data.string("functionName")
  override val line: Int = data.obj("location")?.int("lineNumber") ?: 0
  override val column: Int = data.obj("location")?.int("columnNumber") ?: 0
  override val variableScopes: List<Scope> = data.array("scopeChain").map { WipScope(vm, it.jsonObject) }
  override val evaluateContext: EvaluateContext = WipEvaluateContext(vm, callFrameId)
}

class WipSuspendContext(override val vm: WipVm, data: JsonObject) : SuspendContext<WipCallFrame>() {
  private val callFrames = data.array("callFrames").map { WipCallFrame(vm, it.jsonObject) }
  val reason: String? = data.string("reason")
  override val topFrame: WipCallFrame? = callFrames.firstOrNull()
  override val exceptionData: org.jetbrains.debugger.ExceptionData? =
    if (reason == "exception" || reason == "promiseRejection") {
      val exception = data.obj("data")
      org.jetbrains.debugger.ExceptionData(exception?.let { WipValue.create(vm, it) },
                                           when ((exception?.get("uncaught") as? JsonPrimitive)?.booleanOrNull) {
                                             true -> com.intellij.util.ThreeState.YES
                                             false -> com.intellij.util.ThreeState.NO
                                             null -> com.intellij.util.ThreeState.UNSURE
                                           })
    }
    else null
  override val frames: Promise<Array<CallFrame>> = resolvedPromise(callFrames.toTypedArray())
  val hitBreakpointCount: Int = data.array("hitBreakpoints").size
  override val breakpointsHit: List<Breakpoint> = data.array("hitBreakpoints").mapNotNull { vm.breakpointManager.findById(it.jsonPrimitive.contentOrNull) }
}

class WipSuspendContextManager(private val vm: WipVm) : SuspendContextManager {
  @Volatile
  override var context: WipSuspendContext? = null
    private set
  private var firstPause = true

  /** The DevTools protocol has Debugger.restartFrame. */
  val isRestartFrameSupported: Boolean get() = true

  /** Whether the VM said the frame can be restarted (its call frame's canBeRestarted). */
  fun canRestartFrame(callFrame: CallFrame): Boolean = (callFrame as? WipCallFrame)?.canBeRestarted == true

  fun restartFrame(callFrame: WipCallFrame): Promise<Boolean> =
    vm.commandProcessor.send("Debugger.restartFrame", buildJsonObject { put("callFrameId", callFrame.callFrameId) }).then { true }

  internal fun paused(data: JsonObject) {
    val context = WipSuspendContext(vm, data)
    // The start pause of a VM that waited for the debugger is not shown (unless a breakpoint is there too), nor a pause
    // only at breakpoints already removed.
    val reasons = if (context.reason == "ambiguous") data.obj("data")?.array("reasons").orEmpty().mapNotNull { (it as? JsonObject)?.string("reason") }
                  else listOfNotNull(context.reason)
    val startPause = firstPause && ("Break on start" in reasons || vm.getUserData(SKIP_FIRST_PAUSE) == true)
    val skip = context.breakpointsHit.isEmpty() && (startPause || (context.hitBreakpointCount > 0 && reasons.all { it == "other" }))
    firstPause = false
    if (skip) {
      vm.commandProcessor.send("Debugger.resume")
      return
    }
    this.context = context
    vm.debugListener.suspended(vm, context)
  }

  internal fun resumed() {
    if (context == null) return
    context = null
    vm.debugListener.resumed(vm)
  }

  override fun continueVm(stepAction: StepAction, stepCount: Int): Promise<*> {
    context = null
    return vm.commandProcessor.send(when (stepAction) {
      StepAction.CONTINUE -> "Debugger.resume"
      StepAction.IN -> "Debugger.stepInto"
      StepAction.OVER -> "Debugger.stepOver"
      StepAction.OUT -> "Debugger.stepOut"
    })
  }
}

/** Logs the protocol messages of a connection. */
interface MessagingLogger

/** Lets the page's console messages come (Runtime.enable brings them, the Log domain the browser's own). */
fun enableConsole(commandProcessor: WipCommandProcessor): Promise<*> = commandProcessor.send("Log.enable")

/** The protocol logger of a connection when the category's debug logging is on; it is off here (no logger). */
fun createDebugLogger(category: String, suffix: String = ""): MessagingLogger? = null

/** The runtime's own scripts (Node.js's `node:internal/...`), which only the IDE's internal mode lists. */
fun isInternalScriptUrl(url: Url): Boolean = url.scheme == "node" && url.path.startsWith("internal/")

/** URLs that name no resource to find as a file (data:, about:, the VM's own scripts). */
fun Url.isSpecialUrl(): Boolean = scheme in setOf("data", "about", "blob", "node", "chrome", "chrome-extension", "debugger", "vm")
