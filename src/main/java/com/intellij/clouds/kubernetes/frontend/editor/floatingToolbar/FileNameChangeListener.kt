package com.intellij.clouds.kubernetes.frontend.editor.floatingToolbar

import com.intellij.openapi.vfs.AsyncFileListener
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.newvfs.events.VFileEvent
import com.intellij.openapi.vfs.newvfs.events.VFilePropertyChangeEvent

/**
 * Async [VirtualFile.name] property change listener. It is used to monitor renames of the given file and
 * recalculate the data when needed.
 *
 * @param virtualFile the file to monitor
 * @param whenNameChanged the callback invoked when the file itself is renamed
 */
internal class FileNameChangeListener(private val virtualFile: VirtualFile, private val whenNameChanged: () -> Unit) : AsyncFileListener {

  override fun prepareChange(events: List<VFileEvent>): AsyncFileListener.ChangeApplier? {
    // Only property-change events on this exact file whose property is the name count; content
    // edits and renames of other files are ignored.
    val nameChanges = events
      .filterIsInstance<VFilePropertyChangeEvent>()
      .filter { event -> event.file == virtualFile }
      .filter { event -> event.propertyName == VirtualFile.PROP_NAME }
    if (nameChanges.isEmpty())
      // Returning null tells the platform this listener has nothing to apply for this batch of
      // events.
      return null
    return object: AsyncFileListener.ChangeApplier {
      override fun afterVfsChange() {
        // Runs after the VFS has applied the batch, so the callback sees the new file name.
        whenNameChanged()
      }
    }
  }
}
