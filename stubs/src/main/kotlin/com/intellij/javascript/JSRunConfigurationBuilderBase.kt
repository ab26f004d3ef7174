// Stand-in for the JavaScript plug-in: the base of builders that make run configurations of one type from settings.
package com.intellij.javascript

import com.intellij.execution.configurations.ConfigurationType
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.util.function.BiConsumer
import java.util.function.Function

abstract class JSRunConfigurationBuilderBase<C : RunConfiguration, S>(
  protected val project: Project,
  val name: String,
  val type: ConfigurationType,
  protected val getter: Function<C, S>,
  protected val setter: BiConsumer<C, S>,
) {
  protected abstract fun createRunSettings(baseDir: VirtualFile?, configPath: String?, options: Map<String, @JvmSuppressWildcards Any>): S

  protected abstract fun isSimilar(s1: S, s2: S): Boolean
}
