/*
 * A project-level service holding the coroutine scope the platform gives it, so debugger work can
 * be tied to the project's lifetime. createChildScope derives a named child scope, a supervisor by
 * default, so one failing job does not cancel its siblings.
 */
package com.intellij.javascript.debugger

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.platform.util.coroutines.childScope
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope

@Service(Service.Level.PROJECT)
class JSDebuggerCoroutineScopeHolder(private val coroutineScope: CoroutineScope) {
  companion object {
    fun createChildScope(project: Project, name: String, context: CoroutineContext = EmptyCoroutineContext, supervisor: Boolean = true): CoroutineScope {
      return scope(project).childScope(name, context, supervisor)
    }

    fun scope(project: Project): CoroutineScope {
      return project.service<JSDebuggerCoroutineScopeHolder>().coroutineScope
    }
  }
}
