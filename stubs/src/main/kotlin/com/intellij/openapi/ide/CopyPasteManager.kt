// Stand-in for the host platform: the clipboard (kept and printed).
package com.intellij.openapi.ide

import com.intellij.util.ui.TextTransferable
import host.Host

class CopyPasteManager private constructor() {
  @Volatile
  var contents: String? = null
    private set

  fun setContents(transferable: TextTransferable) {
    contents = transferable.text
    Host.log("Clipboard: ${transferable.text}")
  }

  companion object {
    private val instance = CopyPasteManager()

    fun getInstance(): CopyPasteManager = instance
  }
}
