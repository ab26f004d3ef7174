/*
 * Each kind's propertyName forms the suffix of its created-flag key.
 */
package com.intellij.javascript.debugger.activity

enum class NextJsRunConfigKind(
  val propertyName: String,
) {
  Client("client"),
  Server("server"),
}
