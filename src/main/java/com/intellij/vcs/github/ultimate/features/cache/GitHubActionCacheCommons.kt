package com.intellij.vcs.github.ultimate.features.cache

import com.intellij.openapi.util.text.StringUtil

// A reference without an explicit version or with a relative path points to an action in the repository itself
fun isLocalAction(actionReference: String): Boolean {
  // Quotes and surrounding spaces are stripped twice, so both a quoted YAML value and padding
  // inside the quotes compare equal to the bare reference.
  val ref = StringUtil.unquoteString(actionReference.trim()).trim()
  // With no "@", the fallback equals DEFAULT_ACTION_VERSION, so an unversioned reference counts as
  // local.
  return ref.substringAfterLast("@", DEFAULT_ACTION_VERSION) == DEFAULT_ACTION_VERSION
         || ref.startsWith("./")
}

fun isFileReference(actionName: String): Boolean {
  return actionName.endsWith(".yml") || actionName.endsWith(".yaml")
}

const val DEFAULT_ACTION_VERSION: String = "DefaultActionVersion"
