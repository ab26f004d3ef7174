// Stand-in for the host platform: how an item is shown.
package com.intellij.navigation

interface ItemPresentation {
  val presentableText: String?
}
