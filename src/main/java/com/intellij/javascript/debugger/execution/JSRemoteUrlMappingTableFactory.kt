/*
 * Builds the panel that edits a table of local path to remote URL mappings, with a path-column
 * renderer and toolbar add, remove and edit actions. Add and edit open a file chooser, then write
 * a new RemoteUrlMappingBean into model.data; remove deletes the selected rows. After each change
 * the model fires a full table-data-changed event. Each action first cancels any cell edit in
 * progress, so a pending edit is discarded rather than committed into rows the action replaces or
 * removes. Selected view rows are converted to model indices before model.data is touched, because
 * sorting can make the two orders differ.
 */
package com.intellij.javascript.debugger.execution

import com.intellij.icons.AllIcons
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileChooser.FileChooser
import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.ColoredTableCellRenderer
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.table.JBTable
import com.intellij.util.ui.JBUI
import java.nio.file.Paths
import javax.swing.JPanel
import javax.swing.JTable
import kotlin.io.path.isDirectory
import kotlin.io.path.name

internal class JSRemoteUrlMappingTableFactory(private val model: JSRemoteUrlMappingModel,
                                              private val table: JBTable,
                                              private val project: Project,
                                              private val baseUrlGetter: () -> String) {
  fun createPanel(): JPanel {
    table.columnModel.getColumn(0).cellRenderer = object: ColoredTableCellRenderer() {
      override fun acquireState(table: JTable, isSelected: Boolean, hasFocus: Boolean, row: Int, column: Int) {
        // Passes false for hasFocus, so the focused cell is painted without the focus highlight.
        super.acquireState(table, isSelected, false, row, column)
      }

      override fun customizeCellRenderer(table: JTable, value: Any?, selected: Boolean, hasFocus: Boolean, row: Int, column: Int) {
        // Column 0 holds the local path as a String.
        val path = Paths.get(value as String)
        // The icon reflects the real file system, so a path that no longer exists gets the generic
        // file icon.
        icon = if (path.isDirectory()) AllIcons.Nodes.Folder else AllIcons.FileTypes.Any_type
        path.parent?.let {
          // The parent is shown in gray, with the project base path shortened to "...". For
          // example, base /proj and value /proj/web/index.html give ".../web/", or "...\web\" on
          // Windows, followed by index.html in regular text.
          val presentablePath = FileUtil.toSystemDependentName("${project.basePath?.let { basePath -> if (it.startsWith(basePath)) "..." + it.toString().substring(basePath.length) else null } ?: it}/")
          append(presentablePath, SimpleTextAttributes.GRAY_ATTRIBUTES)
        }
        append(path.name, SimpleTextAttributes.REGULAR_ATTRIBUTES)
      }
    }

    return ToolbarDecorator.createDecorator(table)
      .disableUpAction()
      .disableDownAction()
      .setToolbarBorder(JBUI.Borders.empty())
      .setPanelBorder(JBUI.Borders.empty())
      .setScrollPaneBorder(JBUI.Borders.empty())
      .setAddAction { doAddAction() }
      .setRemoveAction { doRemoveAction() }
      .setEditAction { doEditAction() }
      .setEditActionUpdater { table.selectedRowCount > 0 }
      .createPanel()
  }

  private fun doAddAction() {
    table.cellEditor?.cancelCellEditing()

    val row = table.selectedRow
    // The row's local path is used to preselect a location in the chooser; it is null when no row
    // is selected.
    val selectedTarget = if (row >= 0) (model.data.get(table.convertRowIndexToModel(row)) as RemoteUrlMappingBean).localFilePath else null

    val toSelect = selectedTarget?.let { LocalFileSystem.getInstance().findFileByPath(it) }
    chooseFile(toSelect) { file ->
      var baseUrl = baseUrlGetter()
      // When the base URL matches URL_WITH_FILE_PATTERN, only its first captured group is kept.
      URL_WITH_FILE_PATTERN.matchEntire(baseUrl)?.let { baseUrl = it.groupValues[1] }
      model.data.add(RemoteUrlMappingBean(file.path, baseUrl))
      model.fireTableDataChanged()
      // This is deferred until the table has handled the data change, then opens the URL column of
      // the appended last row for editing.
      ApplicationManager.getApplication().invokeLater { table.editCellAt(model.data.size - 1, 1) }
    }
  }

  private fun chooseFile(toSelect: VirtualFile?, handler: (VirtualFile) -> Unit) {
    // Files and folders can be chosen, one at a time.
    val descriptor = FileChooserDescriptor(true, true, true, true, true, false)
    FileChooser.chooseFile(descriptor, project, table, toSelect) { handler(it) }
  }

  private fun doRemoveAction() {
    table.cellEditor?.cancelCellEditing()

    // view rows are converted to model indices because the view order can differ
    val selectedRows = table.selectedRows.map { table.convertRowIndexToModel(it) }
    // remove from the highest index down so the remaining indices stay valid
    for (i in selectedRows.sortedDescending()) {
      model.data.removeAt(i)
    }

    model.fireTableDataChanged()
  }

  private fun doEditAction() {
    table.cellEditor?.cancelCellEditing()

    // The edit toolbar action is enabled only when a row is selected, so selectedRow is not -1
    // here.
    val selectedRow = table.convertRowIndexToModel(table.selectedRow)
    val selectedFile = LocalFileSystem.getInstance().findFileByPath((model.data[selectedRow] as RemoteUrlMappingBean).localFilePath)
    chooseFile(selectedFile) { file ->
      model.data[selectedRow] = RemoteUrlMappingBean(file.path, (model.data[selectedRow] as RemoteUrlMappingBean).remoteUrl)
      model.fireTableDataChanged()
    }
  }
}
