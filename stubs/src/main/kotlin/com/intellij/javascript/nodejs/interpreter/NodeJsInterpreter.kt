// Stand-in for the Node.js plug-in: a Node.js interpreter and its version.
package com.intellij.javascript.nodejs.interpreter

import com.intellij.util.text.SemVer
import java.util.function.Supplier

abstract class NodeJsInterpreter {
  @Volatile
  private var version: SemVer? = null

  val cachedVersion: Supplier<SemVer?>? get() = version?.let { v -> Supplier { v } }

  protected abstract fun fetchVersionText(): String?

  fun fetchVersion(callback: (SemVer?) -> Unit) {
    Thread { callback(fetchVersionText()?.let(SemVer::parseFromText).also { version = it }) }.apply { isDaemon = true }.start()
  }

  fun provideCachedVersionOrFetch(callback: (SemVer?) -> Unit) {
    val v = version
    if (v != null) callback(v) else fetchVersion(callback)
  }
}
