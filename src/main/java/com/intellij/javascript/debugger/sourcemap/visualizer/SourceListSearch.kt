package com.intellij.javascript.debugger.sourcemap.visualizer

import com.intellij.openapi.ui.ComboBox
import javax.swing.ComboBoxModel
import javax.swing.JComboBox

/** Typing in the sources' list selects the first source whose name starts with what was typed. */
internal class SourceListSearch(private val comboBox: ComboBox<EditorListItem>) {
  fun setupListeners() {
    comboBox.keySelectionManager = object : JComboBox.KeySelectionManager {
      private var prefix = ""
      private var lastTime = 0L

      override fun selectionForKey(key: Char, model: ComboBoxModel<*>): Int {
        val now = System.currentTimeMillis()
        // A key typed within a second of the last one extends the prefix, and a longer pause
        // starts a new one. For example, 'a' then 'p' in quick succession searches "ap".
        prefix = if (now - lastTime > 1000) key.toString() else prefix + key
        lastTime = now
        // Case is ignored. When no name matches, -1 leaves the selection as it is.
        return (0 until model.size).firstOrNull { (model.getElementAt(it) as EditorListItem).name.startsWith(prefix, true) } ?: -1
      }
    }
  }
}
