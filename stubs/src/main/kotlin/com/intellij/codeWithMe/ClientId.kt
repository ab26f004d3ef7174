// Stand-in for the host platform: the client of a remote-development session (there is only the local one here).
package com.intellij.codeWithMe

class ClientId private constructor(val value: String) {
  override fun toString() = value

  companion object {
    val currentOrNull: ClientId? get() = null
  }
}
