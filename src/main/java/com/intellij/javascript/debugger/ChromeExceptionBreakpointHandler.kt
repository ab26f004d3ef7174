/*
 * Keeps the debugger's break-on-exception mode in line with the registered JavaScript exception
 * breakpoints, and picks the breakpoint that matches an exception when execution stops on one.
 * Registering and unregistering update a synchronized set and recompute the mode. Assigning the
 * mode pushes it to each VM the debug process collects, and VMs added later get the current mode
 * through the debug listener. Matching tries the exception object's class name first, then its
 * "name" or "type" property, and then falls back to a breakpoint with no exception name.
 */
package com.intellij.javascript.debugger

import com.intellij.javascript.debugger.breakpoints.JavaScriptExceptionBreakpointProperties
import com.intellij.javascript.debugger.breakpoints.JavaScriptExceptionBreakpointType
import com.intellij.util.ThreeState
import com.intellij.xdebugger.breakpoints.XBreakpoint
import com.intellij.xdebugger.breakpoints.XBreakpointHandler
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import org.jetbrains.debugger.DebugEventListener
import org.jetbrains.debugger.ExceptionCatchMode
import org.jetbrains.debugger.ExceptionData
import org.jetbrains.debugger.RejectErrorReporter
import org.jetbrains.debugger.Variable
import org.jetbrains.debugger.Vm
import org.jetbrains.debugger.values.ObjectValue
import org.jetbrains.debugger.values.Value

class ChromeExceptionBreakpointHandler(
  private val debugProcess: JavaScriptDebugProcess<*>
) : XBreakpointHandler<XBreakpoint<JavaScriptExceptionBreakpointProperties>>(JavaScriptExceptionBreakpointType::class.java) {

  /**
   * Every read and write of this set happens inside synchronized(activeBreakpoints), including the
   * lookups used while matching exceptions.
   */
  private val activeBreakpoints: HashSet<XBreakpoint<JavaScriptExceptionBreakpointProperties>> = HashSet()

  /**
   * Volatile so that childVmAdded and the comparisons in register/unregister read the latest mode
   * without taking the set's lock.
   */
  @Volatile
  private var exceptionCatchMode: ExceptionCatchMode = ExceptionCatchMode.NONE
    set(mode) {
      field = mode
      // Every assignment sends a request to all VMs, even when the value is unchanged, so callers
      // compare before assigning.
      updateExceptionBreakpointsForAllVms(mode)
    }

  init {
    debugProcess.connection.addDebugListener(object: DebugEventListener {
      override fun childVmAdded(childVm: Vm) {
        // A new child VM starts with the current mode, and a failure is reported to the session
        // rather than thrown.
        childVm.setBreakOnException(exceptionCatchMode)
          .onError(RejectErrorReporter(debugProcess.session,
                                       JSDebuggerBundle.message(
                                         "chrome.breakpoint.error.cannot.set.exception.catch.mode",
                                         childVm.presentableName)))
      }
    })
  }

  override fun registerBreakpoint(breakpoint: XBreakpoint<JavaScriptExceptionBreakpointProperties>) {
    val newMode = synchronized(activeBreakpoints) {
      activeBreakpoints.add(breakpoint)
      // This is the mode this one breakpoint needs, not a mode recomputed from the whole set.
      if (breakpoint.getProperties().uncaughtOnly) {
        ExceptionCatchMode.UNCAUGHT
      }
      else {
        ExceptionCatchMode.ALL
      }
    }
    // Registration only widens the mode and never lowers ALL. For example, NONE plus an
    // uncaught-only breakpoint becomes UNCAUGHT, but ALL plus an uncaught-only breakpoint stays
    // ALL.
    if (newMode != exceptionCatchMode && exceptionCatchMode != ExceptionCatchMode.ALL) {
      exceptionCatchMode = newMode
    }
  }

  override fun unregisterBreakpoint(breakpoint: XBreakpoint<JavaScriptExceptionBreakpointProperties>, temporary: Boolean) {
    // Unregistering recomputes from all remaining breakpoints, so it can narrow the mode. Removing
    // the last catch-all breakpoint leaves UNCAUGHT if uncaught-only ones remain, and NONE if the
    // set is empty.
    val newMode = synchronized(activeBreakpoints) {
      activeBreakpoints.remove(breakpoint)
      if (activeBreakpoints.isEmpty()) {
        ExceptionCatchMode.NONE
      }
      else if (activeBreakpoints.any { !it.getProperties().uncaughtOnly }) {
        ExceptionCatchMode.ALL
      }
      else {
        ExceptionCatchMode.UNCAUGHT
      }
    }
    if (newMode != exceptionCatchMode) {
      exceptionCatchMode = newMode
    }
  }

  private fun updateExceptionBreakpointsForAllVms(mode: ExceptionCatchMode) {
    // A failure on one VM is reported for that VM and the loop carries on with the rest.
    for (vm in debugProcess.collectVMs) {
      vm.setBreakOnException(mode).onError(RejectErrorReporter(debugProcess.session, JSDebuggerBundle.message("chrome.breakpoint.error.cannot.set.exception.catch.mode", vm.getPresentableName())))
    }
  }

  /**
   * Resolves to the matching breakpoint or to null, and rejects only when there is no exception
   * data.
   */
  fun findBreakpoint(exceptionData: ExceptionData?): Promise<XBreakpoint<*>?> {
    if (exceptionData == null) {
      return Promises.rejectedPromise<XBreakpoint<*>?>("Internal error")
    }

    val value: Value? = exceptionData.exceptionValue
    if (value is ObjectValue) {
      val className = value.className
      if (className != null) {
        // A class-name hit needs exact equality with the breakpoint's exception name and must also
        // pass isSuitable.
        val found = synchronized(activeBreakpoints) {
          activeBreakpoints.firstOrNull { it ->
            className == it.getProperties().exceptionName && isSuitable(exceptionData, it)
          }
        }
        if (found != null) {
          return Promises.resolvedPromise(found)
        }
      }

      // With no class-name hit, the object's properties are fetched asynchronously and matched by
      // their "name" or "type" value.
      return value.properties.then { list: List<Variable> -> findBreakpointByVariables(exceptionData, list) }
    }

    // Non-object exception values skip the property lookup, so only a breakpoint with no exception
    // name can match them.
    return Promises.resolvedPromise<XBreakpoint<*>?>(getResult(exceptionData, null))
  }

  private fun getResult(exceptionData: ExceptionData, exceptionName: String?): XBreakpoint<*>? {
    val breakpoint: XBreakpoint<JavaScriptExceptionBreakpointProperties>? = findActiveBreakpoint(exceptionName)
    return if (breakpoint != null && isSuitable(exceptionData, breakpoint)) breakpoint else null
  }

  private fun isSuitable(exceptionData: ExceptionData, breakpoint: XBreakpoint<JavaScriptExceptionBreakpointProperties>): Boolean {
    // An uncaught-only breakpoint rejects an exception only when it is known to be caught;
    // ThreeState.UNSURE is treated as uncaught.
    return !breakpoint.getProperties().uncaughtOnly || exceptionData.isUncaught != ThreeState.NO
  }

  /**
   * An exact name match wins at once, and a breakpoint with a null name is a fallback. With
   * breakpoints {nameless, "TypeError"} and the name "TypeError", the TypeError one is returned in
   * either order. With a null name, the first nameless breakpoint is returned.
   */
  private fun findActiveBreakpoint(exceptionName: String?): XBreakpoint<JavaScriptExceptionBreakpointProperties>? {
    synchronized(activeBreakpoints) {
      var result: XBreakpoint<JavaScriptExceptionBreakpointProperties>? = null
      for (breakpoint in activeBreakpoints) {
        val name = breakpoint.getProperties().exceptionName

        if (name == null) {
          result = breakpoint
          if (exceptionName == null) {
            return result
          }
        }
        else if (name == exceptionName) {
          return breakpoint
        }
      }

      return result
    }
  }

  private fun findBreakpointByVariables(exceptionData: ExceptionData, list: List<Variable>): XBreakpoint<*>? {
    var name: Variable? = null
    var type: Variable? = null
    for (variable in list) {
      // "name" is preferred over "type": the loop stops as soon as "name" is found, and "type" is
      // used only if "name" never appears.
      if ("name" == variable.name) {
        name = variable
      }
      else if ("type" == variable.name) {
        type = variable
      }

      if (name != null) {
        break
      }
    }

    val nameProperty = name ?: type
    // When neither property exists, the name is null, so only a breakpoint with no exception name
    // can match.
    return getResult(exceptionData, if (nameProperty == null) null else nameProperty.value?.valueString)
  }
}
