// Stand-in for the host platform: the settings dialog. It shows one page (a configurable) headless: lays it out, paints
// it to a PNG file and prints its fields; check boxes are set, Add buttons pressed and table rows edited by the
// launcher, and Apply applies the page when it is modified.
package host

import com.intellij.openapi.options.Configurable
import java.awt.Component
import java.awt.Container
import java.awt.Dimension
import java.awt.image.BufferedImage
import java.nio.file.Path
import javax.imageio.ImageIO
import javax.swing.AbstractButton
import javax.swing.JButton
import javax.swing.JCheckBox
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.JTable

object SettingsDialog {
  private var page: Configurable? = null
  private var component: JComponent? = null

  internal fun components(component: Component): List<Component> =
    listOf(component) + ((component as? Container)?.components?.flatMap(::components) ?: emptyList())

  fun show(configurable: Configurable) {
    page = configurable
    component = configurable.createComponent()
    configurable.reset()
  }

  private fun current(): JComponent = component ?: error("no settings page is shown")

  /** Paints the page into the PNG file and prints its fields. */
  fun print(png: Path) {
    val panel = current()
    panel.size = Dimension(480, 320)
    panel.doLayout()
    components(panel).filterIsInstance<Container>().forEach { it.doLayout() }
    val image = BufferedImage(480, 320, BufferedImage.TYPE_INT_RGB)
    image.createGraphics().apply {
      color = java.awt.Color.WHITE
      fillRect(0, 0, 480, 320)
      panel.printAll(this)
      dispose()
    }
    ImageIO.write(image, "png", png.toFile())
    println("Settings page ${page!!.getDisplayName()} painted to ${png.fileName}")
    for (field in components(panel)) {
      val enabled = if (field.isEnabled) "" else " (disabled)"
      when (field) {
        is JCheckBox -> println("  [${if (field.isSelected) "x" else " "}] ${field.text}$enabled")
        is JComboBox<*> -> println("  combo$enabled: " + (0 until field.itemCount).joinToString { comboText(field, it) })
        is JList<*> -> println("  list$enabled: " + (0 until field.model.size).joinToString { field.model.getElementAt(it).toString() })
        is JTable -> println("  table$enabled: " + (0 until field.rowCount).joinToString { row ->
          (0 until field.columnCount).joinToString(" ") { field.getValueAt(row, it).toString() }
        })
      }
    }
  }

  /** The text the combo box's renderer shows for its item. */
  fun comboText(combo: JComboBox<*>, index: Int): String {
    @Suppress("UNCHECKED_CAST")
    val renderer = combo.renderer as javax.swing.ListCellRenderer<Any?>
    return (renderer.getListCellRendererComponent(JList<Any?>(), combo.getItemAt(index), index, false, false) as? javax.swing.JLabel)?.text ?: "${combo.getItemAt(index)}"
  }

  fun check(text: String, on: Boolean) {
    val box = components(current()).filterIsInstance<JCheckBox>().firstOrNull { it.text == text } ?: error("no check box '$text'")
    box.isSelected = on
  }

  fun pressAdd() {
    (components(current()).filterIsInstance<JButton>().firstOrNull { it.name == "Add" && it.isEnabled } as AbstractButton?
     ?: error("no enabled Add button")).doClick()
  }

  /** Selects the table's row (from 1) and presses Edit. */
  fun editRow(row: Int) {
    components(current()).filterIsInstance<JTable>().firstOrNull()?.setRowSelectionInterval(row - 1, row - 1) ?: error("no table")
    (components(current()).filterIsInstance<JButton>().firstOrNull { it.name == "Edit" && it.isEnabled } ?: error("no enabled Edit button")).doClick()
  }

  fun apply() {
    val configurable = page ?: error("no settings page is shown")
    if (configurable.isModified()) {
      // A ConfigurationException from apply propagates here, while the real dialog shows its
      // message on the page.
      configurable.apply()
      println("Applied ${configurable.getDisplayName()}")
    }
    else println("Nothing to apply")
  }
}
