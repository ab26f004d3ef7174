package com.intellij.javascript.debugger.autoAttach

import com.intellij.execution.filters.Filter
import com.intellij.execution.filters.UrlFilter
import com.intellij.openapi.project.Project
import com.intellij.psi.search.GlobalSearchScope

class JSDebuggerUrlFilterProvider : UrlFilter.UrlFilterProvider() {
  override fun getDefaultFilters(project: Project, scope: GlobalSearchScope): Array<Filter> {
    // Both http(s) and WebSocket debugger URL filters are registered together for every console.
    return arrayOf(JSDebuggerUrlFilter(project), JSDebuggerWsUrlFilter(project))
  }
}
