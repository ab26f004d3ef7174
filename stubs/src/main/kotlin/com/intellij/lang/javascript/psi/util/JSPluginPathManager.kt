// Stand-in for the JavaScript plug-in: finds a resource of a plug-in (here: on the class path of the given class).
package com.intellij.lang.javascript.psi.util

import java.nio.file.Path
import java.nio.file.Paths

object JSPluginPathManager {
  @JvmStatic
  fun getPluginResource(aClass: Class<*>, path: String, pluginDirName: String): Path =
    Paths.get((aClass.classLoader.getResource(path) ?: throw java.io.FileNotFoundException(path)).toURI())
}
