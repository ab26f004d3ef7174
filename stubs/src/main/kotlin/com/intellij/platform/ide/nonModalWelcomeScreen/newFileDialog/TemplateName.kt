// Stand-in for the host platform: the file template a new-file dialog fills the file from.
package com.intellij.platform.ide.nonModalWelcomeScreen.newFileDialog

sealed class TemplateName(val name: String) {
  class Static(name: String) : TemplateName(name)
}
