/*
 * A virtual file whose text is the source of a debugger Script, fetched lazily from that script's
 * VM. Assigning a different script clears the text and starts a new download. Text that arrives
 * for a script the file no longer holds is dropped. Changes that fire events make the document
 * manager reload the file on the UI thread.
 */
package com.intellij.javascript.debugger.scripts

import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.util.text.StringUtilRt
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileSystem
import com.intellij.ui.AppUIUtil
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.resolvedPromise
import org.jetbrains.debugger.Script

class VmScriptFile(script: Script) : SourceContentFile(script.url, "") {
  @Volatile
  var script: Script = script
    set(value) {
      if (field != value) {
        // Old text is cleared without firing events before the new script is stored and fetched.
        setContent(null, "", false)
        field = value
        ensureDownloaded()
      }
    }

  public override fun setContent(requestor: Any?, content: CharSequence, fireEvent: Boolean) {
    // Identical text returns early, so documents are not reloaded needlessly.
    if (content == getContent()) {
      return
    }

    super.setContent(requestor, content, fireEvent)
    if (fireEvent) {
      AppUIUtil.invokeOnEdt {
        FileDocumentManager.getInstance().reloadFiles(this)
      }
    }
  }

  override fun getFileSystem(): VirtualFileSystem = VmScriptFileSystem.instance

  fun ensureDownloaded(): Promise<VirtualFile> {
    if (isLoaded()) {
      return resolvedPromise(this)
    }
    // Captured so that, when the source arrives, identity with the current script shows whether it
    // is stale.
    val script = script
    val source = script.vm.scriptManager.getSource(script)
    return source.then {
      // Line separators are normalized before storing; a late download for a script the file no
      // longer holds is dropped.
      if (script === this@VmScriptFile.script) setContent(null, StringUtilRt.convertLineSeparators(it), true)
      this@VmScriptFile
    }
  }
}
