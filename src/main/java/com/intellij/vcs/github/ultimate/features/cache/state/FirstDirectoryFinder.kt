/*
 * Find-first processor that matches only non-null directories, so a name search stops at the first
 * directory found.
 */
package com.intellij.vcs.github.ultimate.features.cache.state

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.CommonProcessors

class FirstDirectoryFinder internal constructor() : CommonProcessors.FindFirstProcessor<VirtualFile>() {
  override fun accept(t: VirtualFile?): Boolean = t != null && t.isDirectory
}
