// Stand-in for the script-debugger library: the VM model (events, scripts, breakpoints, pauses, frames, scopes, values,
// evaluation) that the WIP stand-in fills from the DevTools protocol.
package org.jetbrains.debugger

import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.Url
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.frame.XExecutionStack
import java.util.EventListener
import javax.swing.Icon
import org.jetbrains.concurrency.Promise

interface DebugEventListener : EventListener {
  fun suspended(vm: Vm, context: SuspendContext<*>) {}
  fun resumed(vm: Vm) {}
  fun scriptAdded(vm: Vm, script: Script, sourceMapUrl: String?) {}
  fun scriptsCleared() {}
  fun childVmAdded(childVm: Vm) {}
  fun navigated(newUrl: String) {}
}

/** Which exceptions pause the VM. */
enum class ExceptionCatchMode { NONE, UNCAUGHT, ALL }

/** The exception a VM paused on. */
class ExceptionData(val exceptionValue: org.jetbrains.debugger.values.Value?, val isUncaught: com.intellij.util.ThreeState) {
  val exceptionMessage: String? get() = exceptionValue?.valueString
}

/** Reports a rejected request to the session as an error message. */
class RejectErrorReporter(private val session: com.intellij.xdebugger.XDebugSession, private val description: String? = null) : (Throwable) -> Unit {
  override fun invoke(error: Throwable) {
    session.reportMessage(listOfNotNull(description, error.message).joinToString(": "), com.intellij.openapi.ui.MessageType.ERROR)
  }
}

/** A VM base: user data, the listener its events go to, and what to do when the VM goes away. */
abstract class VmBase(private val debugListener: DebugEventListener) : UserDataHolderBase(), Vm {
  @Volatile
  private var name: String = "VM"

  /** Set by the connection: called once when the VM is gone (its process finished or the channel closed). */
  @Volatile
  var onDisconnected: (() -> Unit)? = null

  override fun getPresentableName(): String = name

  override fun setPresentableName(name: String) {
    this.name = name
  }

  override fun getDebugListener(): DebugEventListener = debugListener

  abstract fun disconnect(): Promise<*>
}

class Location(val url: Url, val line: Int, val column: Int = -1, val script: Script? = null) {
  constructor(script: Script, line: Int, column: Int) : this(script.url, line, column, script)
}

enum class ScopeType { GLOBAL, LOCAL, WITH, CLOSURE, CATCH, LIBRARY, CLASS, INSTANCE, BLOCK, SCRIPT, UNKNOWN }

interface Variable {
  val name: String
  val value: org.jetbrains.debugger.values.Value?
}

open class VariableImpl(override val name: String, override val value: org.jetbrains.debugger.values.Value?) : Variable

class EvaluateResult(val value: org.jetbrains.debugger.values.Value, val wasThrown: Boolean = false)

interface EvaluateContext {
  fun evaluate(expression: String, project: com.intellij.openapi.project.Project? = null, enableBreak: Boolean = false): Promise<EvaluateResult>

  /** Evaluates with the names of [additionalContext] bound to its values (here only "this" can be bound). */
  fun evaluate(expression: String, additionalContext: Map<String, Any?>?, enableBreak: Boolean): Promise<EvaluateResult> =
    if (additionalContext.isNullOrEmpty()) evaluate(expression) else org.jetbrains.concurrency.rejectedPromise("Cannot bind ${additionalContext.keys}")

  /** This context with its values kept in the named group of the VM (here the values are kept as they are). */
  fun withValueManager(objectGroup: String): EvaluateContext = this

  /** Releases the values kept in this context's group. */
  fun releaseObjects() {}
}

/** An evaluate context with the manager that makes its values. */
abstract class EvaluateContextBase<VALUE_MANAGER>(val valueManager: VALUE_MANAGER) : EvaluateContext

/** Reads the URLs the VM reports: an absolute path is a local file, a URL with a scheme is parsed, anything else is none. */
object ScriptDebuggerUrls {
  fun parse(url: String, localOnly: Boolean): Url? = when {
    url.startsWith("/") -> com.intellij.util.Urls.newLocalFileUrl(url)
    Regex("^[a-zA-Z][a-zA-Z0-9+.-]*:").containsMatchIn(url) && url.length > 2 && url[1] != ':' -> com.intellij.util.Urls.parseEncoded(url)
    else -> null
  }
}

/** Maps the names a scope's variables have in the source to the names the VM has for them. */
interface MemberFilter {
  fun sourceNameToRaw(name: String): String?
}

/** An object's text as the debugger shows it: its description, else its class. */
fun getObjectValueDescription(value: org.jetbrains.debugger.values.ObjectValue): String = value.valueString ?: value.className ?: "Object"

interface Scope {
  val type: ScopeType
  val variables: Promise<List<Variable>>
  val variablesHost: VariablesHost get() = VariablesHost()
}

/** What holds a scope's loaded variables (the stand-in's scopes load them on each read, so there is nothing to clear). */
class VariablesHost {
  fun clearCaches(): Promise<*> = org.jetbrains.concurrency.resolvedPromise(null)
}

interface CallFrame {
  val functionName: String?
  /** 0-based. */
  val line: Int
  val column: Int
  val variableScopes: List<Scope>
  val evaluateContext: EvaluateContext
  val isFromAsyncStack: Boolean get() = false
  val asyncFunctionName: String? get() = null
}

abstract class SuspendContext<F : CallFrame> {
  abstract val vm: Vm
  abstract val topFrame: F?
  abstract val frames: Promise<Array<CallFrame>>
  open val methodReturnValue: Variable? get() = null
  /** The exception the VM paused on (null: it did not pause on an exception). */
  open val exceptionData: ExceptionData? get() = null
  /** The VM breakpoints this pause hit (empty for a step or a pause of another kind). */
  open val breakpointsHit: List<Breakpoint> get() = emptyList()
}

/** Calls accept only while the context it was made for is still the VM's current one. */
abstract class ContextDependentAsyncResultConsumer<T>(private val consumerContext: SuspendContext<*>) : (T) -> Unit {
  final override fun invoke(result: T) {
    val vm = consumerContext.vm
    if (vm.suspendContextManager.context === consumerContext) accept(result, vm)
  }

  abstract fun accept(result: T, vm: Vm)
}

enum class StepAction { CONTINUE, IN, OVER, OUT }

interface SuspendContextManager {
  val context: SuspendContext<*>?
  fun continueVm(stepAction: StepAction, stepCount: Int = 1): Promise<*>
}

sealed class BreakpointTarget {
  class ScriptRegExp(val regExp: String) : BreakpointTarget()
}

interface Breakpoint {
  val target: BreakpointTarget
  /** 0-based. */
  val line: Int
  val column: Int
  val condition: String?
  /** Where the VM put it: empty until the VM has a script for it. */
  val resolvedLocations: List<Location>
}

interface BreakpointListener : EventListener {
  fun resolved(breakpoint: Breakpoint) {}
  fun errorOccurred(breakpoint: Breakpoint, errorMessage: String?) {}
}

interface BreakpointManager {
  fun setBreakpoint(target: BreakpointTarget, line: Int, column: Int = -1, condition: String? = null): Breakpoint
  fun remove(breakpoint: Breakpoint): Promise<*>
  fun addBreakpointListener(listener: BreakpointListener)
}

interface ScriptManager {
  fun getScript(frame: CallFrame): Script?
  fun findScriptByUrl(url: Url): Script?
  fun findScriptById(id: String?): Script? = null
  fun forEachScript(filter: (Script) -> Boolean)
  fun getSource(script: Script): Promise<String>
}

abstract class ScriptExecutionStack(val vm: Vm, displayName: String, icon: Icon) : XExecutionStack(displayName, icon)

class SourceInfo(override val file: VirtualFile, override val line: Int, val column: Int = -1) : XSourcePosition

object ValueModifierUtil {
  /** Appends the member access of [name]: `.name` for an identifier, `["name"]` otherwise. */
  @JvmStatic
  fun appendUnquotedName(builder: StringBuilder, name: String) {
    if (Regex("[\\p{L}_$][\\p{L}\\p{N}_$]*").matches(name)) builder.append('.').append(name)
    else builder.append("[\"").append(name.replace("\\", "\\\\").replace("\"", "\\\"")).append("\"]")
  }
}
