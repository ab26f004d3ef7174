// Stand-in for the host platform: the completion lookup shown in an editor, and the project's lookup manager, which
// tells its listeners when the active lookup changes.
package com.intellij.codeInsight.lookup

import com.intellij.openapi.components.Service
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.util.messages.Topic
import host.Host
import java.util.concurrent.CopyOnWriteArrayList

interface LookupListener {
  fun firstElementShown() {}
}

class Lookup(val editor: Editor, val items: List<String>) {
  private val listeners = CopyOnWriteArrayList<LookupListener>()

  fun addLookupListener(listener: LookupListener) {
    listeners += listener
  }

  fun hideLookup(explicitly: Boolean) {
    LookupManager.getInstance(editor.project).hide(this)
  }

  internal fun show() {
    Host.log("Lookup: ${items.joinToString(", ")}")
    listeners.forEach { it.firstElementShown() }
  }
}

fun interface LookupManagerListener {
  fun activeLookupChanged(oldLookup: Lookup?, newLookup: Lookup?)

  companion object {
    @JvmField
    val TOPIC = Topic(LookupManagerListener::class.java)
  }
}

@Service(Service.Level.PROJECT)
class LookupManager(private val project: Project) {
  var activeLookup: Lookup? = null
    private set

  /** Shows the items in a lookup over the editor, replacing the active one. */
  fun showLookup(editor: Editor, items: List<String>): Lookup {
    val old = activeLookup
    val lookup = Lookup(editor, items)
    activeLookup = lookup
    project.messageBus.syncPublisher(LookupManagerListener.TOPIC).activeLookupChanged(old, lookup)
    lookup.show()
    return lookup
  }

  internal fun hide(lookup: Lookup) {
    if (activeLookup !== lookup) return
    activeLookup = null
    project.messageBus.syncPublisher(LookupManagerListener.TOPIC).activeLookupChanged(lookup, null)
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): LookupManager = project.getService(LookupManager::class.java)
  }
}
