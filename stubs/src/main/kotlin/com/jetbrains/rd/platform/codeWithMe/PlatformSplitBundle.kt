// Stand-in for the remote-development platform: its message bundle (the few keys the collaboration backend shows).
package com.jetbrains.rd.platform.codeWithMe

object PlatformSplitBundle {
  fun message(key: String): String = when (key) {
    "product.name" -> "Code With Me"
    else -> key
  }
}
