package com.intellij.javascript.debugger.scripts

import com.intellij.openapi.project.Project
import com.intellij.ui.AppUIUtil
import java.util.function.Consumer

/** Hands the value to [consume] on the UI thread, unless the project is closed by then. */
abstract class ConsumerOnEdt<T>(private val project: Project) : Consumer<T> {
  override fun accept(t: T) {
    AppUIUtil.invokeOnEdt {
      // The project may close between accept and the UI thread running this, so the check happens
      // here rather than in accept.
      if (!project.isDisposed) consume(project, t)
    }
  }

  abstract fun consume(project: Project, t: T)
}
