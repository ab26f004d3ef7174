/*
 * Keeps a per-project boolean in PropertiesComponent for each run configuration kind, marking that
 * the startup activity already added that configuration; test helpers clear the flags so the
 * activities can run again.
 */
package com.intellij.javascript.debugger.activity

import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.project.Project
import org.jetbrains.annotations.TestOnly

/**
 * A missing key reads as false.
 */
fun isNextJsRunConfigCreated(project: Project, kind: NextJsRunConfigKind): Boolean =
  PropertiesComponent.getInstance(project).isTrueValue(getPropertyName(kind))

fun setNextJsRunConfigCreated(project: Project, kind: NextJsRunConfigKind) {
  PropertiesComponent.getInstance(project).setValue(getPropertyName(kind), true)
}

@TestOnly
fun unsetAllNextJsRunConfigsCreated(project: Project) {
  for (kind in NextJsRunConfigKind.entries) {
    unsetNextJsRunConfigCreated(project, kind)
  }
}

@TestOnly
fun unsetNextJsRunConfigCreated(project: Project, kind: NextJsRunConfigKind) {
  PropertiesComponent.getInstance(project).unsetValue(getPropertyName(kind))
}

/**
 * For example, Server gives `js.debugger.nextJs.config.created.server`.
 */
private fun getPropertyName(kind: NextJsRunConfigKind): String = "js.debugger.nextJs.config.created.${kind.propertyName}"
