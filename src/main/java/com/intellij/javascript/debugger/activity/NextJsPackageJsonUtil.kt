/*
 * Reads package.json PSI to tell whether a project depends on `next` and which port its `dev`
 * script serves on; the activities call these helpers inside read actions.
 */
package com.intellij.javascript.debugger.activity

import com.intellij.json.psi.JsonFile
import com.intellij.json.psi.JsonObject
import com.intellij.json.psi.JsonStringLiteral
import com.intellij.lang.javascript.buildTools.npm.PackageJsonCommonUtil
import com.intellij.openapi.util.text.StringUtil
import com.intellij.util.concurrency.annotations.RequiresReadLock
import com.intellij.util.execution.ParametersListUtil

// Port used by `next dev` when none is given
private const val defaultPort = 3000

@RequiresReadLock
fun hasNextJsDependency(packageJson: JsonFile): Boolean = PackageJsonCommonUtil.findProdDependencyByName(packageJson, "next") != null

@RequiresReadLock
fun findDevScriptBodyPsi(packageJson: JsonFile): JsonStringLiteral? =
  (packageJson.topLevelValue as? JsonObject)?.findProperty("scripts")?.value?.let {
    (it as? JsonObject)?.findProperty("dev")?.value as? JsonStringLiteral
  }

fun getNextJsDevPort(devScriptBody: String): Int? {
  val params = ParametersListUtil.parse(devScriptBody)
  // Matches `next` directly followed by `dev` anywhere in the script, so `npx next dev` matches,
  // while `next build` returns null.
  val indexOfNextDev = params.zipWithNext().indexOfFirst { it == ("next" to "dev") }
  if (indexOfNextDev == -1) {
    return null
  }
  // Stopping one before the end keeps params[i + 1] in range; `next dev -p 4000` checks index 2
  // and yields 4000, while a trailing `-p` yields 3000.
  for (i in indexOfNextDev + 2 until params.size - 1) {
    if (params[i] == "-p" || params[i] == "--port") {
      val port = StringUtil.parseInt(params[i + 1], -1)
      // A non-numeric or non-positive value such as `--port abc` or `-p 0` falls back to 3000.
      return if (port > 0) port else defaultPort
    }
  }
  return defaultPort
}
