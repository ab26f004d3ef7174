package com.intellij.javascript.debugger.execution

import com.intellij.openapi.project.Project
import java.awt.LayoutManager
import javax.swing.DefaultListModel
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.JPanel

/**
 * The remote URLs of local files: a list of "local path -> remote URL" mappings that the editor resets from and applies
 * to a configuration.
 */
open class JSLocalFilesMappingPanel(protected val project: Project, layout: LayoutManager) : JPanel(layout) {
  private val model = DefaultListModel<RemoteUrlMappingBean>()

  val mappingTreePanel: JComponent = JList(model).also { list ->
    list.setCellRenderer { _, value, _, _, _ -> javax.swing.JLabel("${value.localFilePath} -> ${value.remoteUrl}") }
  }

  open fun initUI() {
  }

  /**
   * Every added mapping is built here, so subclasses may return their own bean.
   */
  open fun createMapping(localPath: String, remote: String): RemoteUrlMappingBean = RemoteUrlMappingBean(localPath, remote)

  /** The URL the page is opened at; a mapping without a URL of its own starts from it. */
  open fun getBaseUrl(): String = ""

  /** Adds a mapping of [localPath] to [remote] (a URL, or a path on the base URL's server). */
  fun addMapping(localPath: String, remote: String) {
    model.addElement(createMapping(localPath, remote))
  }

  fun resetEditorFrom(mappings: List<RemoteUrlMappingBean>, @Suppress("UNUSED_PARAMETER") clearSelection: Boolean) {
    // Reset replaces the whole list, so no earlier entries remain.
    model.clear()
    // Each bean is copied, so edits in the panel do not touch the configuration's mappings until
    // applied.
    mappings.forEach { model.addElement(RemoteUrlMappingBean(it.localFilePath, it.remoteUrl)) }
  }

  fun applyEditorTo(mappings: MutableList<RemoteUrlMappingBean>, @Suppress("UNUSED_PARAMETER") configuration: JavaScriptDebugConfiguration) {
    mappings.clear()
    // The panel's own beans are added, so the configuration then shares them with the list model.
    for (i in 0 until model.size()) mappings.add(model[i])
  }
}
