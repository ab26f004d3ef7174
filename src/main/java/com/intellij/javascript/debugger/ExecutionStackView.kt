/*
 * Presents a suspended VM's call stack to the debugger UI. The top frame view is cached and
 * rebuilt only when the suspend context's top frame changes. The remaining frames arrive
 * asynchronously and are turned into views on a pooled thread, which hands them to the container
 * in a single batch.
 */
package com.intellij.javascript.debugger

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.NlsContexts
import com.intellij.xdebugger.frame.XStackFrame
import com.intellij.xdebugger.settings.XDebuggerSettingsManager

import org.jetbrains.debugger.CallFrame
import org.jetbrains.debugger.ContextDependentAsyncResultConsumer
import org.jetbrains.debugger.DebuggerViewSupport
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.ScriptExecutionStack
import org.jetbrains.debugger.SourceInfo
import org.jetbrains.debugger.SuspendContext
import org.jetbrains.debugger.Vm
import org.jetbrains.debugger.frame.CallFrameView

class ExecutionStackView(val suspendContext: SuspendContext<*>,
                         internal val viewSupport: DebuggerViewSupport,
                         private val topFrameScript: Script?,
                         private val topFrameSourceInfo: SourceInfo? = null,
                         @NlsContexts.ListItem displayName: String = "",
                         isCurrent: Boolean = true) : ScriptExecutionStack(suspendContext.vm, displayName, getThreadIcon(isCurrent)) {
  /**
   * Cached view of the top frame, reused while the suspend context reports an equal top call
   * frame.
   */
  private var topCallFrameView: CallFrameView? = null

  override fun getTopFrame(): CallFrameView? {
    val topCallFrame = suspendContext.topFrame
    if (topCallFrameView != null && topCallFrameView!!.callFrame == topCallFrame) {
      return topCallFrameView
    }

    topCallFrameView = topCallFrame?.let {
      CallFrameView(it, viewSupport, topFrameScript, topFrameSourceInfo, vm = suspendContext.vm, methodReturnValue = suspendContext.methodReturnValue)
    }
    return topCallFrameView
  }

  override fun computeStackFrames(firstFrameIndex: Int, container: XStackFrameContainer) {
    suspendContext.frames.onSuccess(object : ContextDependentAsyncResultConsumer<Array<CallFrame>?>(suspendContext) {
      override fun accept(result: Array<CallFrame>?, vm: Vm) {
        // Resolving scripts and source info for each frame runs on a pooled thread instead of the
        // thread delivering the frames.
        ApplicationManager.getApplication().executeOnPooledThread {
          val callFrames = result!!
          // With 5 frames and firstFrameIndex 2, count is 3 and the list gets capacity 3; if
          // firstFrameIndex is at least the size, the loop body never runs, so the emptyList is
          // never cast.
          val count = callFrames.size - firstFrameIndex

          val frames = if (count < 1) emptyList() else ArrayList<XStackFrame>(count)
          for (i in firstFrameIndex until callFrames.size) {
            // Index 0 reuses the cached top frame view, so the list holds the same object that
            // getTopFrame returns.
            if (i == 0) {
              (frames as ArrayList<XStackFrame>).add(topFrame!!)
              continue
            }

            val frame = callFrames[i]

            val script = suspendContext.vm.scriptManager.getScript(frame)
            // Frames whose script the VM's script manager does not know are left out of the list.
            if (script == null) {
              continue
            }

            val sourceInfo = viewSupport.getSourceInfo(script, frame)
            val isInLibraryContent = sourceInfo != null && viewSupport.isInLibraryContent(sourceInfo, script)
            // Library frames are shown only when the user's data view settings allow library stack
            // frames.
            if (isInLibraryContent && !XDebuggerSettingsManager.getInstance().dataViewSettings.isShowLibraryStackFrames) {
              continue
            }

            val asyncFunctionName = frame.asyncFunctionName
            // A frame that carries an async function name is preceded by a header entry that marks
            // the async boundary.
            if (asyncFunctionName != null) {
              (frames as ArrayList<XStackFrame>).add(AsyncFramesHeader(asyncFunctionName))
            }
            (frames as ArrayList<XStackFrame>).add(CallFrameView(frame, viewSupport, script, sourceInfo, isInLibraryContent, suspendContext.vm))
          }

          // Passing true marks this batch as the last, so the container expects no more frames.
          container.addStackFrames(frames, true)
        }
      }
    })
  }

  fun copyWithIsCurrent(isCurrent: Boolean): ExecutionStackView {
    // The icon encodes isCurrent, so an unchanged icon means the current instance can be returned
    // as is.
    return if (icon == getThreadIcon(isCurrent)) this else ExecutionStackView(suspendContext, viewSupport, topFrameScript, topFrameSourceInfo, displayName, isCurrent)
  }
}
